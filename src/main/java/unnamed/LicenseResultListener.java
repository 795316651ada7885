package unnamed;

// Answers of the licence check.
public interface LicenseResultListener {
    void onAllowed();

    void onDenied(int errorCode);

    void onError(int errorCode);
}
