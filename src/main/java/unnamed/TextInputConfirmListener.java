package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import it.vascottod.U_BoatSimulator.MainActivity;

// DialogInterface.OnClickListener for the text input dialog:
// passes the entered text on when the dialog is confirmed.
public final class TextInputConfirmListener implements DialogInterface.OnClickListener {
    private final EditText inputField;

    final MainActivity activity;

    public TextInputConfirmListener(MainActivity mainActivity, EditText editText) {
        activity = mainActivity;
        inputField = editText;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        // Only the field's text is used; the dialog and button index are ignored, so any button
        // using this listener saves the entry.
        MainActivity.saveList.setEntryText(inputField.getText().toString());
    }
}
