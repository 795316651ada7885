/*
 * Draws one frame of a 3D sea scene with OpenGL ES 2.0. The data comes from MainActivity, which
 * fills three rotating sets of ByteBuffers. onSurfaceCreated builds the fixed geometry into VBOs,
 * plus the terrain strip indices, two textures, the unit models loaded from assets and eight
 * shader programs. onDrawFrame rebuilds the 100 terrain tiles when MainActivity asks for it. In
 * the periscope phase with a filled buffer set, it reads the view record, sets the view and
 * projection, and draws meshes, units, wakes, nearby terrain, water and three particle effects,
 * each from its own flag-terminated stream. The drawers share the matrix fields and the current
 * handle fields, so each pass must select its program and look up its locations before drawing.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import it.vascottod.U_BoatSimulator.MainActivity;
import it.vascottod.U_BoatSimulator.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The three Renderer callbacks run on the GL thread; onSurfaceCreated fills every VBO, texture and
 * program id before onDrawFrame uses them, and the per-frame fields are overwritten at the start
 * of each drawn frame.
 */
public final class SceneRenderer implements GLSurfaceView.Renderer {

	/**
	 * Set on each drawn frame, either from the camera record under autoTrack or from the boat
	 * position plus an offset; the terrain pass turns eyeX and eyeZ into a tile index, so they
	 * must lie in [-500, 500).
	 */
	float eyeX,eyeY,eyeZ;			//coord. traslate view per il frame
	/**
	 * Read as doubles from the view record; when autoTrack is off they centre the camera-following
	 * meshes and anchor the eye position.
	 */
	double boatX,boatZ; 			//x,z barca per il frame
	/**
	 * subDepth feeds the eye height and the isDaylight test, shipHeading rotates worldMatrix about
	 * Z, and boatCourse (degrees) turns the buoy mesh about Y.
	 */
	float subDepth,boatCourse,shipHeading;	//quota sub, rotta, dirProra
	/**
	 * Passed straight to Math.sin and Math.cos, so it is taken in radians, unlike the yaw and
	 * pitch fields, which go through Math.toRadians.
	 */
	double aimDirection;			//dirAim
	double cameraTime=0;
	/**
	 * Filled from the first five doubles of the view record; camYaw and camPitch are degrees, and
	 * camY also sets the ring and buoy height (0.0001 + camY/100) and, under autoTrack, the
	 * isDaylight test.
	 */
	double camX=0,camY=0,camZ=0.25,camYaw=0,camPitch=0;		//x,y,z,yaw,pitch della vista autoTrack
	
	/**
	 * Holds every int marker read from the streams: the value 1 means another record follows, and
	 * any other value ends the loop that read it.
	 */
	int readFlag;
	
	/**
	 * Degrees; used for the look-at target when autoTrack is off, and viewPitch is ignored while
	 * flagD2 keeps the view level.
	 */
	float viewYaw=0,viewPitch=0;		//direzione(xy) camera per il frame  
	
	/**
	 * Copied from MainActivity.writeIndex at frame start and advanced modulo 3 at the end; every
	 * drawer reads the buffers at this index, so it must not change during a frame.
	 */
	int bufferIndex=0;	// per i buffers in lettura (0,1,2)
	
	/**
	 * Milliseconds between the last two drawn frames; lastFrameTime is seeded in onSurfaceChanged
	 * so the first delta is not measured from zero.
	 */
	long frameDelta=0,lastFrameTime=0;
	float frameRate=0;

	/**
	 * Uploaded as u_Dist, which the fire vertex shader divides the point size by (50/u_Dist); for
	 * example, 5.0 gives 10-pixel points.
	 */
	double fireDistance;	//effetto explosion - fuoco
	/**
	 * Loop flag shared by the unit loop in onDrawFrame and the outer loop in drawFireEffect; each
	 * reassigns it before testing it.
	 */
	boolean hasEntries;
	/**
	 * objectType 4 adds a blue ring under the unit, and objectType 3 adds the roll rotation to
	 * every part of the unit.
	 */
	int objectType,objectMode;
	boolean isTargeted;
	/**
	 * World X and Z of the current unit or fire, read as doubles and narrowed to float for
	 * Matrix.translateM.
	 */
	double objectX,objectZ;
	/**
	 * fireAltitude becomes the Y translation -fireAltitude/1852, so 926 gives -0.5; fireYaw turns
	 * the model by -fireYaw degrees about Y; objectRoll is applied about -Z, only for objectType
	 * 3.
	 */
	float fireAltitude,fireYaw,objectRoll;
	/**
	 * When set and the part has partMode 1, the part is lifted by 0.0027537798 in Y before its own
	 * offset is applied.
	 */
	boolean isSubmerged;
	/**
	 * Degrees for a part's own rotation: partRotY about Y for partMode 2, and partRotZ and
	 * partRotX both about -Z for modes 3 and 4.
	 */
	float partRotY,partRotZ,partRotX;
	boolean hasParts;
	/**
	 * partMode 0 leaves the part at the unit origin; any other mode adds the part offset (partX,
	 * partY, -partZ).
	 */
	int partType,partMode;
	float partX,partZ,partY;
	/**
	 * GL buffer name and triangle count read from the stream for each part; the draw uses
	 * partVertexCount*3 vertices, so the count is in triangles.
	 */
	int partVboId,partVertexCount;
	
	/**
	 * Inner-loop flag of drawFireEffect, covering the particle clouds of one fire.
	 */
	boolean hasFireParticles;	//effetto explosion - fuoco
	/**
	 * particleAge is uploaded as u_Age; the three offsets place the cloud inside the fire's turned
	 * frame.
	 */
	float particleAge;
	float particleX,particleZ,particleY;

	boolean hasTorpedoBlast;	//effetto explosion torpedo 
	double torpedoTime;
	/**
	 * torpedoY is used as the Z translation and torpedoSpeed as the Y translation; torpedoTime
	 * goes to u_Dist.
	 */
	float torpedoAge,torpedoX,torpedoY,torpedoSpeed;

	boolean hasExplosionDc;	//effetto explosion DC 
	double explosionDcTime;
	/**
	 * Read in X, Z, Y order but passed to translateM as X, Y, Z.
	 */
	float explosionDcAge,explosionDcX,explosionDcZ,explosionDcY;

	/**
	 * Loop flag for wake groups; wakeFlag selects the stretched segment when autoTrack is off.
	 */
	boolean hasWakeEffects; //scie di spostamento sullo specchio d'acqua a quota 0
	boolean wakeFlag;
	/**
	 * Position of the segment drawn by drawShipSegment, read as doubles and placed at Y 0.
	 */
	double shipX,shipZ;
	/**
	 * Per-segment flags: A or B doubles the sphere size; C colours it red, otherwise B colours it
	 * green or orange by MainActivity.highlightGreen, otherwise it is white.
	 */
	boolean shipSpecialA,shipSpecialB,shipSpecialC;

	/**
	 * True when the eye height is positive; it decides whether the fire and torpedo effects draw
	 * before or after the blended water (the depth-charge effect takes the other slot), and when
	 * false the rings and buoy are flipped 180° about Z.
	 */
	boolean isDaylight=true;
	
	/**
	 * Passed as the far plane to Matrix.frustumM in setFrustum, so every projection built there
	 * clips at distance 20.
	 */
	final float frustumNear = 20f;
	/**
	 * Near distance of the flagD2 projections, and the eye Y of the view matrix seeded in
	 * onSurfaceCreated.
	 */
	final float viewNearZ = 0.001f;
	/**
	 * Near distance of the cameraFollow and flagF2 projections and of the default projection set
	 * in onSurfaceChanged.
	 */
	final float viewMinZ = 0.0001f;
	final float viewFarZ = 0.0001f;
	/**
	 * Near distance of the fallback projection, and also the outer radius of the buoy triangle and
	 * annulus.
	 */
	final float pointEpsilon = 0.025f;
	final float lineEpsilon = 15f;
	final float ringRadius = -frustumNear;
	final float ringOuterRadius = 14.999f;
	final float skyExtent = 15f;
	final float spriteScale = 0.001f;
	final float wakeRadius = 5f;
	/**
	 * Outer half-size of the water mesh; the four bands run from waterRadius out to this value.
	 */
	final float waterFarZ = 14.999f;
	/**
	 * Half-size of the inner water square.
	 */
	final float waterRadius = 2.5f;
	final float waterOffsetX = 0.00000000f;
	/**
	 * Lower edge height of the ring stored in sunVboIds; its upper edge is Y 0.
	 */
	final float waterOffsetY = -0.53995680f;
	/**
	 * Radius of the ring stored in sunVboIds.
	 */
	final float waterFarBound = 14.999f;
	final float waterLevel = -0.18898489f;
	
	ArrayList pendingActions = new ArrayList<>();
	String statusText="";
	
	private final int attribCount = 2;
	private final int attribStride = 4;
	
	//matrix traformazioni scena
	private float[] modelMatrix = new float[16];
	/**
	 * Rebuilt by Matrix.setLookAtM on each drawn frame; onSurfaceCreated seeds it for use until
	 * then.
	 */
	private float[] viewMatrix = new float[16];
	/**
	 * Set in onSurfaceChanged and replaced by setFrustum only when MainActivity.projectionChanged
	 * is set.
	 */
	private float[] projectionMatrix = new float[16];
	/**
	 * Holds view×model first, then is overwritten with projection×(view×model) before upload as
	 * u_MVPMatrix; the lit pass uploads the first product as u_MVMatrix in between.
	 */
	private float[] mvMatrix = new float[16]; //modelviewmatrix
	/**
	 * Maps originVector to the point used as the lit light source and as the white point drawn in
	 * section C.
	 */
	private float[] worldMatrix = new float[16];
	
	//dati per i vbo del terreno (10x10 blocchi)
	private int[] terrainVboIds = new int[100];

	//dati per creare vboShip
	private int[] shipVboIds = new int[2];

	//dati per creare vboWater
	private int[] waterVboIds = new int[2];

	//dati per creare vboSun
	private int[] sunVboIds = new int[2];

	//dati per vboWakeEffects
	private int[] wakeVboIds = new int[2];

	//dati per vboFlagEffects
	private int[] flagVboIds = new int[2];

	//dati per vboBuoyForChase
	private int[] chaseBuoyVboIds = new int[2];

	//dati per vboBuoyEffects
	private int[] buoyVboIds = new int[2];

	//dati per vboFireEffects
	private int[] sparkVboIds = new int[2];
	
	//dati per vboSmokeEffects
	private int[] smokeVboIds = new int[2];

	//dati per vboSplashEffects
	private int[] splashVboIds = new int[2];

	
	/**
	 * Looked up again after every glUseProgram, since locations differ between programs;
	 * terrainIndexCount is the 20398 strip indices built in onSurfaceCreated.
	 */
	private int ambientLightHandle,terrainIboId,terrainIndexCount;	//terrainIndexCount = indices.lenght
	//pointer variabili shaders
	private int mvpMatrixHandle,mvMatrixHandle,lightPosHandle,positionHandle,normalHandle,colorHandle;
	/**
	 * Age and dist are uniforms set per draw, while speed and delay are attributes read from the
	 * particle VBO.
	 */
	private int fireAgeHandle,fireDistHandle,fireSpeedHandle,fireDelayHandle;				//particelle fuoco
	private int dcAgeHandle,dcDistHandle,dcSpeedHandle,dcDelayHandle;						//particelle DC
	private int torpedoAgeHandle,torpedoDistHandle,torpedoSpeedHandle,torpedoDelayHandle;	//particelle Torpedo
	//pointers per shaderprogram
	private int litProgram,pointProgram,colorProgram,terrainProgram,flatProgram;
	/**
	 * Set by createProgram, which throws on any compile or link failure, so none is 0 once
	 * onSurfaceCreated returns.
	 */
	private int fireProgram,dcProgram,torpedoProgram;
	/**
	 * fireTextureId is the point sprite for all three particle programs; terrainTextureId is
	 * sampled by terrainProgram.
	 */
	private int fireTextureId,terrainTextureId;								//texID
	
	/**
	 * attribPosOffset times 4 gives the 12-byte stride of the flag and chase ring VBOs, which hold
	 * only XYZ.
	 */
	private final int attribPosCount = 16;
	private final int attribPosOffset = 3;
	private final int attribPosStart = 0;
	private final int attribPosStep = 1;
	private final int attribPosFlag = 3;

	private final int altAttribCount = 16;
	private final int altAttribOffset = 3;
	private final int altAttribStart = 0;
	private final int altAttribStep = 1;
	private final int altAttribFlag = 3;

	private final int extraAttribCount = 16;
	private final int extraAttribOffset = 3;
	private final int extraAttribStart = 0;
	private final int extraAttribStep = 1;
	private final int extraAttribFlag = 3;

	int pendingCount=0,pendingIndex=0;
	/**
	 * Temporary direct buffer used while building each static mesh and set to null after each
	 * upload.
	 */
	private FloatBuffer scratchBuffer;

	/**
	 * These are byte strides, not float counts: 7 floats × 4 = 28 bytes per position+RGBA vertex,
	 * as written by putColoredTriangle.
	 */
	private final int floatsPerVertexA = 7*4;
	/**
	 * 40 bytes per model part vertex: position, normal and RGBA.
	 */
	private final int floatsPerVertexB = 10*4;
	/**
	 * 12 bytes per position-only vertex, as written by putTriangle and buildCylinder.
	 */
	private final int floatsPerVertexC = 3*4;
	/**
	 * Offsets are in floats and multiplied by 4 at each glVertexAttribPointer call: colour sits at
	 * float 3 in the 7-float layout, and the normal at 3 and colour at 6 in the 10-float layout.
	 */
	private final int positionOffset = 0;
	private final int colorOffset = 3;
	private final int positionSize = 3;
	private final int normalSize = 3;
	private final int normalOffset = 3;
	private final int litColorOffset = 3*2;
	private final int colorSize = 4;
	
	/**
	 * Homogeneous origin with w = 1, so multiplyMV returns the translation column of the matrix it
	 * is multiplied by.
	 */
	private final float[] originVector = new float[] { 0, 0, 0 ,1};
	private final float[] worldOriginVector = new float[4];
	/**
	 * Eye-space position from viewMatrix × worldOriginVector; its XYZ go to u_LightPos of the lit
	 * program.
	 */
	private final float[] lightVector = new float[4];
	
	//cost.
	public SceneRenderer(){
		// The constructor makes no GL calls, since GL objects are created in onSurfaceCreated; it
		// only marks terrainVboIds[0] with -1 so the first terrain build skips glDeleteBuffers.
		MainActivity.logMessage(false,"e","GL: cGLRenderer() : start");
		
		//nessun buffer terreno ancora creato
		terrainVboIds[0] = -1;

		MainActivity.logMessage(false,"e","GL: cGLRenderer() : end");
	}

	/**
	 * Binds the attribute names to locations 0, 1, 2… in array order before linking, since
	 * bindings take effect only at link time; {"a_Position","a_Color","a_Normal"} puts a_Normal at
	 * 2. A failed link is logged, the program deleted and a RuntimeException thrown, as also
	 * happens when glCreateProgram returns 0.
	 */
	private static int createProgram(final int VertexShaderHandle,final int FragmentShaderHandle,final String[] attributes){
		
		int nProgramHandle = GLES20.glCreateProgram();
		
		if (nProgramHandle != 0){
		
			GLES20.glAttachShader(nProgramHandle,VertexShaderHandle);			
			GLES20.glAttachShader(nProgramHandle,FragmentShaderHandle);			
			
			if (attributes != null)
			{
				final int size = attributes.length;
				for (int i = 0; i < size; i++)
				{
					GLES20.glBindAttribLocation(nProgramHandle,i,attributes[i]);						
				}						
			}
			GLES20.glLinkProgram(nProgramHandle);
			
			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(nProgramHandle,GLES20.GL_LINK_STATUS,linkStatus,0);
			
			if (linkStatus[0] == 0){
				MainActivity.logMessage(false,"e","Error compiling program: "+GLES20.glGetProgramInfoLog(nProgramHandle));					
				GLES20.glDeleteProgram(nProgramHandle);
				nProgramHandle = 0;
			}
		}
		if (nProgramHandle == 0){
			throw new RuntimeException("Error creating program.");
		}		
		return nProgramHandle;
	}
	
	/**
	 * Returns a compiled shader name; on a compile error the info log is logged, the shader
	 * deleted and a RuntimeException thrown.
	 */
	private static int compileShader(final int shaderType,final String shaderSource){
		int shaderHandle = GLES20.glCreateShader(shaderType);
		
		if (shaderHandle != 0)
		{
			GLES20.glShaderSource(shaderHandle,shaderSource);			
			GLES20.glCompileShader(shaderHandle);
			
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle,GLES20.GL_COMPILE_STATUS,compileStatus,0);			
			
			if (compileStatus[0] == 0)
			{
				MainActivity.logMessage(false,"e","Error compiling shader: "+GLES20.glGetShaderInfoLog(shaderHandle));
				
				GLES20.glDeleteShader(shaderHandle);
				shaderHandle = 0;
			}
		}
		
		if (shaderHandle == 0)
		{			
			throw new RuntimeException("Error creating shader.");
		}	
		
		return shaderHandle;
	}	

	/**
	 * Decodes the resource as ARGB_8888 without density scaling, so the texture keeps the file's
	 * pixel size. It uploads level 0 only with linear filtering, then recycles the Bitmap because
	 * texImage2D has already copied the pixels into GL. Returns 0 after logging when glGenTextures
	 * yields no name.
	 */
	private static int loadTexture2(final Context context,final int resourceIDd) 
	{ 
		final int[] textureHandle = new int[1];		
		GLES20.glGenTextures(1,textureHandle,0);
		
		if (textureHandle[0] != 0){
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;   // No pre-scaling
			
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			// Read in the resource
			final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),resourceIDd,options);			
			
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureHandle[0]);
			
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);		
			
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,bitmap,0);				
			bitmap.recycle();			
		}
		
		if (textureHandle[0] == 0){
			MainActivity.logMessage(false,"e","GL: loadTexture() : error loading texture !");
		}		
		return textureHandle[0];
	}	
	
	/**
	 * Uploads the full capacity (capacity*4 bytes) as a static VBO however far the buffer was
	 * filled, so callers size their buffers exactly; leaves GL_ARRAY_BUFFER unbound and returns
	 * the new buffer name.
	 */
	private static int uploadBuffer(FloatBuffer src) {
		src.position(0);
		int[] handle = new int[1];
		GLES20.glGenBuffers(1,handle,0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,handle[0]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,src.capacity() * 4,src,GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
		return handle[0];
	}
	
	/**
	 * Reads the fire stream: a flag, then per fire doubles X and Z, floats altitude and yaw, a
	 * double distance and a flag. Each particle cloud follows as floats age, X, Z and Y plus a
	 * flag, and one more flag after the clouds announces the next fire. Each cloud draws all
	 * sparkVboIds[1] points, and every field must be read in this order to stay in step with the
	 * writer.
	 */
	private void drawFireEffect(){

		readFlag = MainActivity.fireBuffers[bufferIndex].getInt();
		if (readFlag==1) hasEntries=true; else hasEntries=false;	
		
		if (hasEntries) {

			// Blending is enabled only while the effect draws and disabled again at the end, so
			// the following opaque passes are not blended.
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glEnable(GLES20.GL_BLEND);
			
			GLES20.glUseProgram(fireProgram);
			
			// Locations are fetched on every call because mvpMatrixHandle is shared with the other
			// programs and still holds whatever the last pass stored.
			mvpMatrixHandle = GLES20.glGetUniformLocation(fireProgram,"u_MVPMatrix");				
			fireAgeHandle = GLES20.glGetUniformLocation(fireProgram,"u_Age");
			fireDistHandle = GLES20.glGetUniformLocation(fireProgram,"u_Dist");
			fireSpeedHandle = GLES20.glGetAttribLocation(fireProgram,"a_Speed");
			fireDelayHandle = GLES20.glGetAttribLocation(fireProgram,"a_Delay");
			
			while (hasEntries) {

				objectX = MainActivity.fireBuffers[bufferIndex].getDouble();
				objectZ = MainActivity.fireBuffers[bufferIndex].getDouble();
				fireAltitude = MainActivity.fireBuffers[bufferIndex].getFloat();
				fireYaw = MainActivity.fireBuffers[bufferIndex].getFloat();
				fireDistance = MainActivity.fireBuffers[bufferIndex].getDouble();

				// u_Dist is set once per fire and shared by all of its clouds.
				GLES20.glUniform1f(fireDistHandle,(float)fireDistance);	
				
				readFlag = MainActivity.fireBuffers[bufferIndex].getInt();
				if (readFlag==1) hasFireParticles = true; else hasFireParticles = false;

				while (hasFireParticles) {
					
					particleAge = MainActivity.fireBuffers[bufferIndex].getFloat();
					particleX = MainActivity.fireBuffers[bufferIndex].getFloat();
					particleZ = MainActivity.fireBuffers[bufferIndex].getFloat();
					particleY = MainActivity.fireBuffers[bufferIndex].getFloat();
					
					GLES20.glUniform1f(fireAgeHandle,particleAge);	
					
					
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,sparkVboIds[0]);
					// Each particle vertex is 16 bytes: a_Speed as three floats at offset 0 and
					// a_Delay as one float at offset 12, matching the buffer built in
					// onSurfaceCreated.
					GLES20.glVertexAttribPointer(fireSpeedHandle,3,GLES20.GL_FLOAT,false,16,0);
					GLES20.glEnableVertexAttribArray(fireSpeedHandle);
					GLES20.glVertexAttribPointer(fireDelayHandle,1,GLES20.GL_FLOAT,false,16,12);
					GLES20.glEnableVertexAttribArray(fireDelayHandle);

					draw: {
						try {
							Matrix.setIdentityM(modelMatrix,0);
							// Model = T(x, -altitude/1852, z) · Ry(-yaw) · T(px, -py, -pz), so
							// cloud offsets are taken in the fire's turned frame; for example,
							// altitude 1852 with py 0 puts the cloud at Y -1.
							Matrix.translateM(modelMatrix,0,(float)objectX,-(fireAltitude/1852f),(float)objectZ);
							Matrix.rotateM(modelMatrix,0,-fireYaw,0.0f,1.0f,0.0f);
							Matrix.translateM(modelMatrix,0,particleX,-particleY,-particleZ);
						} catch (NullPointerException e) {
							MainActivity.logMessage(false,"e","NullPointerException in drawEffect_Fire_VBO !!!");
							break draw;
						}
						
						Matrix.multiplyMM(mvMatrix,0,viewMatrix,0,modelMatrix,0);			
						// mvMatrix now holds projection × view × model, the product the shader
						// expects in u_MVPMatrix.
						Matrix.multiplyMM(mvMatrix,0,projectionMatrix,0,mvMatrix,0);	     						
						GLES20.glUniformMatrix4fv(mvpMatrixHandle,1,false,mvMatrix,0);

						GLES20.glActiveTexture(GLES20.GL_TEXTURE0);				
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,fireTextureId);
						
						// The count is points, not triangles, so it is not multiplied by 3.
						GLES20.glDrawArrays(GLES20.GL_POINTS,0,sparkVboIds[1]);
						
						GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);					
					}
					
					readFlag = MainActivity.fireBuffers[bufferIndex].getInt();
					if (readFlag==1) hasFireParticles = true; else hasFireParticles = false;

				}						


				readFlag = MainActivity.fireBuffers[bufferIndex].getInt();
				if (readFlag==1) hasEntries=true; else hasEntries=false;

			}
			
			GLES20.glDisable(GLES20.GL_BLEND);										
		}

	}
	
	/**
	 * The near-plane half-width is nearDistance·sin(fovAngle°) and the half-height is that value
	 * divided by width/height. For example, 0.001 and 37.5° on 1920×1080 give ±0.000609 by
	 * ±0.000342. The far plane is frustumNear (20).
	 */
	private void setFrustum(float width,float height,float nearDistance,float fovAngle){
		float near = nearDistance * (float)Math.sin(Math.toRadians(fovAngle));
		float left = -near;
		float right = near;
		float bottom = -near/(width/height);
		float top = near/(width/height);
		Matrix.frustumM(projectionMatrix,0,left,right,bottom,top,nearDistance,frustumNear);
	}

	/**
	 * For unit M,N, loads each part whose buffer id is still -1. Its .bl header gives two
	 * big-endian ints, byte count then element count, and that many bytes of the .fb file under
	 * 3D/ are uploaded as a static VBO. The buffer name and element count are written back into
	 * UnitCatalog. On an IOException the part is logged and skipped, and its id stays -1.
	 */
	private static void loadModelFiles(final int M,final int N){

		int partCount = UnitCatalog.units[M][N].partCount;
		
		for (int z=0;z<partCount;z++){
			String name = UnitCatalog.units[M][N].partModelNames[z];
			if (name != "" && UnitCatalog.units[M][N].partBufferIds[z] == -1) {

				AssetManager am = MainActivity.appContext.getAssets();

				String filename = "3D/"+name+".bl";
				int uBytes;
				int uElements;

				try {
					DataInputStream in = new DataInputStream(am.open(filename));

					uBytes = in.readInt();
					uElements = in.readInt();

					in.close();

				} catch (IOException e) {
					MainActivity.logMessage(false,"e","IOException in LoadFB() !");
					continue;
				}

				filename = "3D/"+name+".fb";
				byte[] bytes = new byte[uBytes];

				try {
					BufferedInputStream bis = new BufferedInputStream(am.open(filename));
					int got = 0, amount;
					// Loops because read may return fewer bytes than asked for; it stops once
					// uBytes are in or the stream ends.
					while ((amount = bis.read(bytes,got,uBytes - got)) > 0){
						got += amount;
					}
					bis.close();
				} catch (IOException e) {
					MainActivity.logMessage(false,"e","IOException in LoadFB() !");
					continue;
				}

				// The file bytes go unchanged into a direct native-order buffer, as glBufferData
				// requires, so the .fb floats must already be in the device's byte order.
				ByteBuffer src = ByteBuffer.allocateDirect(uBytes).order(ByteOrder.nativeOrder());
				src.order(ByteOrder.nativeOrder());
				src.put(bytes);
				src.flip();

				FloatBuffer dst = src.asFloatBuffer();
				dst.position(0);

				int[] handles = new int[1];
				GLES20.glGenBuffers(1,handles,0);
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,handles[0]);
				// capacity()*4 equals uBytes only when uBytes is a multiple of 4; a trailing
				// remainder of 1 to 3 bytes is not uploaded.
				GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,dst.capacity() * 4,dst,GLES20.GL_STATIC_DRAW);
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);						

				UnitCatalog.units[M][N].partBufferIds[z]=handles[0];
				UnitCatalog.units[M][N].partVertexCounts[z]=uElements;

				dst.limit(0);
				src.limit(0);

			}
		}
		
	}

	/**
	 * Appends three XYZ vertices (9 floats, 36 bytes) at the buffer's position.
	 */
	private static void putTriangle(FloatBuffer dst,
			float ax,float ay,float az,
			float bx,float by,float bz,
			float cx,float cy,float cz){
		dst.put(new float[] {ax,ay,az,bx,by,bz,cx,cy,cz});
	}

	/**
	 * Splits quad ABCD into triangles ABC and ACD in the given vertex order, so both halves keep
	 * the winding of the quad.
	 */
	private static void putQuad(FloatBuffer dst,
			float ax,float ay,float az,
			float bx,float by,float bz,
			float cx,float cy,float cz,
			float dx,float dy,float dz){
		putTriangle(dst,ax,ay,az,bx,by,bz,cx,cy,cz);
		putTriangle(dst,ax,ay,az,cx,cy,cz,dx,dy,dz);
	}
	
	/**
	 * Writes 12 quads at 30° steps around the Y axis at radius r, each spanning height y0 to y1,
	 * with z = -r·sin so angles run from +X toward -Z. That is 24 triangles and 504 floats; for
	 * example, k=0 spans from (r, y, 0) to (0.866r, y, -0.5r).
	 */
	private static void putRing(FloatBuffer dst,
			float[] color,
			float y0,float y1,float r){
		for (int k=0;k<12;k++){
			double a0 = Math.toRadians(k*30);
			double a1 = Math.toRadians((k+1)*30);
			putColoredQuad(dst,color,
					(float)(r*Math.cos(a0)),y0,(float)(-r*Math.sin(a0)),
					(float)(r*Math.cos(a1)),y0,(float)(-r*Math.sin(a1)),
					(float)(r*Math.cos(a1)),y1,(float)(Math.sin(a1)*-r),
					(float)(r*Math.cos(a0)),y1,(float)(Math.sin(a0)*-r));
		}			
	}
	
	/**
	 * Interleaves each vertex as XYZ followed by the four colour floats, 7 floats per vertex,
	 * matching the 28-byte stride and colour offset 3.
	 */
	private static void putColoredTriangle(FloatBuffer dst,
			float[] color,
			float ax,float ay,float az,
			float bx,float by,float bz,
			float cx,float cy,float cz){
		dst.put(new float[] {ax,ay,az,color[0],color[1],color[2],color[3],
				bx,by,bz,color[0],color[1],color[2],color[3],
				cx,cy,cz,color[0],color[1],color[2],color[3]});
	}

	/**
	 * Uses the same ABC/ACD split as putQuad, with the colour repeated on all six vertices.
	 */
	private static void putColoredQuad(FloatBuffer dst,
			float[] color,
			float ax,float ay,float az,
			float bx,float by,float bz,
			float cx,float cy,float cz,
			float dx,float dy,float dz){
		putColoredTriangle(dst,color,ax,ay,az,bx,by,bz,cx,cy,cz);
		putColoredTriangle(dst,color,ax,ay,az,cx,cy,cz,dx,dy,dz);
	}	

	/**
	 * Draws the small sphere from wakeVboIds at (shipX, 0, shipZ). The caller must have
	 * flatProgram in use, with positionHandle, colorHandle and mvpMatrixHandle taken from it,
	 * since colour is a uniform here. Stretched multiplies Y by 5 and A or B doubles all axes, so
	 * both together turn the 0.001-radius sphere into one 0.02 tall.
	 */
	private void drawShipSegment(boolean stretched){
		Matrix.setIdentityM(modelMatrix,0);
		Matrix.translateM(modelMatrix,0,(float)shipX,0,(float)shipZ);
		if(stretched){
			Matrix.scaleM(modelMatrix,0,1,5,1);
		}
		if(shipSpecialA | shipSpecialB){
			Matrix.scaleM(modelMatrix,0,2,2,2);
		}

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,wakeVboIds[0]);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle,3,GLES20.GL_FLOAT,false,12,0);
		Matrix.multiplyMM(mvMatrix,0,viewMatrix,0,modelMatrix,0);
		Matrix.multiplyMM(mvMatrix,0,projectionMatrix,0,mvMatrix,0);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle,1,false,mvMatrix,0);
		
		if (shipSpecialC){
			// Every colour has alpha 0.5 so the segments blend, with GL_BLEND enabled by the
			// caller.
			GLES20.glUniform4f(colorHandle,1f,0f,0f,0.5f);
		} else if(shipSpecialB){
			if(MainActivity.highlightGreen){
				GLES20.glUniform4f(colorHandle,0.0f,1f,0f,0.5f);
			}else{
				GLES20.glUniform4f(colorHandle,1f,0.8f,0f,0.5f);
			}				
		} else {
			GLES20.glUniform4f(colorHandle,1f,1f,1f,0.5f);
		}
		
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,wakeVboIds[1]*3);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
	}

	/**
	 * Builds a flat annulus in the Y = 0 plane: 36 sectors of 10° between radius size and
	 * size-0.005. It stores 72 triangles in dst[1] and the VBO name in dst[0]; size 0.01 gives an
	 * inner radius of 0.005, and size 0.05 gives 0.045.
	 */
	private void buildCylinder(int[] dst,float size){
		final float radius = size;
		final float inner = radius-0.005f;
		dst[1] = (360/10)*2;
		// 72 triangles × 3 vertices × 12 bytes = 2592 bytes.
		scratchBuffer = ByteBuffer.allocateDirect(dst[1]*3*floatsPerVertexC).order(ByteOrder.nativeOrder()).asFloatBuffer();
		scratchBuffer.position(0);
		for (int k=0;k<360;k+=10){
			// k-10 starts the first sector at -10°, so the 36 sectors cover -10° through 350°, one
			// full turn.
			float p0x = (float)(radius*Math.cos(Math.toRadians(k-10)));
			float p0y = 0;
			float p0z = (float)(-radius*Math.sin(Math.toRadians(k-10)));
			float p1x = (float)(radius*Math.cos(Math.toRadians(k)));
			float p1y = 0;
			float p1z = (float)(-radius*Math.sin(Math.toRadians(k)));
			float p2x = (float)(inner*Math.cos(Math.toRadians(k)));
			float p2y = 0;
			float p2z = (float)(-inner*Math.sin(Math.toRadians(k)));
			float p3x = (float)(inner*Math.cos(Math.toRadians(k-10)));
			float p3y = 0;
			float p3z = (float)(-inner*Math.sin(Math.toRadians(k-10)));
			putQuad(scratchBuffer,
					p0x,p0y,p0z,
					p1x,p1y,p1z,
					p2x,p2y,p2z,
					p3x,p3y,p3z);
		}			
		dst[0] = uploadBuffer(scratchBuffer);
		scratchBuffer.limit(0);
		scratchBuffer = null;
	}	
	
	/**
	 * Reads the depth-charge stream: a flag, then per blast a double passed to u_Dist, floats age,
	 * X, Z and Y, and a flag. Each blast draws smokeVboIds[1] (50) points with the fire texture.
	 */
	private void drawExplosionDc(){

		readFlag = MainActivity.depthChargeBuffers[bufferIndex].getInt();
		if (readFlag==1) hasExplosionDc = true; else hasExplosionDc = false;	

		if (hasExplosionDc) {

			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glEnable(GLES20.GL_BLEND);

			GLES20.glUseProgram(dcProgram);

			mvpMatrixHandle = GLES20.glGetUniformLocation(dcProgram,"u_MVPMatrix");				
			dcAgeHandle = GLES20.glGetUniformLocation(dcProgram,"u_Age");
			dcDistHandle = GLES20.glGetUniformLocation(dcProgram,"u_Dist");
			dcSpeedHandle = GLES20.glGetAttribLocation(dcProgram,"a_Speed");
			dcDelayHandle = GLES20.glGetAttribLocation(dcProgram,"a_Delay");

			while (hasExplosionDc) {
				explosionDcTime = MainActivity.depthChargeBuffers[bufferIndex].getDouble();
				explosionDcAge = MainActivity.depthChargeBuffers[bufferIndex].getFloat();
				explosionDcX = MainActivity.depthChargeBuffers[bufferIndex].getFloat();
				explosionDcZ = MainActivity.depthChargeBuffers[bufferIndex].getFloat();
				explosionDcY = MainActivity.depthChargeBuffers[bufferIndex].getFloat();

				// The first double of each record feeds u_Dist, which the shader uses as the
				// divisor of the point size.
				GLES20.glUniform1f(dcDistHandle,(float)explosionDcTime);	
				GLES20.glUniform1f(dcAgeHandle,explosionDcAge);	


				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,smokeVboIds[0]);
				GLES20.glVertexAttribPointer(dcSpeedHandle,3,GLES20.GL_FLOAT,false,16,0);
				GLES20.glEnableVertexAttribArray(dcSpeedHandle);
				GLES20.glVertexAttribPointer(dcDelayHandle,1,GLES20.GL_FLOAT,false,16,12);
				GLES20.glEnableVertexAttribArray(dcDelayHandle);


				draw: {
					try {
						Matrix.setIdentityM(modelMatrix,0);
						// The values are passed as X, Y, Z even though they were read as X, Z, Y.
						Matrix.translateM(modelMatrix,0,explosionDcX,explosionDcY,explosionDcZ);

					} catch (NullPointerException e) {
						MainActivity.logMessage(false,"e","NullPointerException in drawEffect_ExplDC_VBO !!!");
						break draw;
					}

					Matrix.multiplyMM(mvMatrix,0,viewMatrix,0,modelMatrix,0);			
					Matrix.multiplyMM(mvMatrix,0,projectionMatrix,0,mvMatrix,0);	     						
					GLES20.glUniformMatrix4fv(mvpMatrixHandle,1,false,mvMatrix,0);

					GLES20.glActiveTexture(GLES20.GL_TEXTURE0);				
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,fireTextureId);


					GLES20.glDrawArrays(GLES20.GL_POINTS,0,smokeVboIds[1]);

					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);					
				}


				readFlag = MainActivity.depthChargeBuffers[bufferIndex].getInt();
				if (readFlag==1) hasExplosionDc = true; else hasExplosionDc = false;

			}

			GLES20.glDisable(GLES20.GL_BLEND);

		}
	}

	/**
	 * Reads the torpedo stream, laid out like the depth-charge one: a flag, then per blast a
	 * double for u_Dist, floats age and three position floats, and a flag. Each blast draws
	 * splashVboIds[1] points.
	 */
	private void drawExplosionTorpedo(){

		readFlag = MainActivity.torpedoBuffers[bufferIndex].getInt();
		if (readFlag==1) hasTorpedoBlast = true; else hasTorpedoBlast = false;	

		if (hasTorpedoBlast) {

			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glEnable(GLES20.GL_BLEND);

			GLES20.glUseProgram(torpedoProgram);

			mvpMatrixHandle = GLES20.glGetUniformLocation(torpedoProgram,"u_MVPMatrix");				
			torpedoAgeHandle = GLES20.glGetUniformLocation(torpedoProgram,"u_Age");
			torpedoDistHandle = GLES20.glGetUniformLocation(torpedoProgram,"u_Dist");
			torpedoSpeedHandle = GLES20.glGetAttribLocation(torpedoProgram,"a_Speed");
			torpedoDelayHandle = GLES20.glGetAttribLocation(torpedoProgram,"a_Delay");

			while (hasTorpedoBlast) {

				torpedoTime = MainActivity.torpedoBuffers[bufferIndex].getDouble();
				torpedoAge = MainActivity.torpedoBuffers[bufferIndex].getFloat();
				torpedoX = MainActivity.torpedoBuffers[bufferIndex].getFloat();
				torpedoY = MainActivity.torpedoBuffers[bufferIndex].getFloat();
				torpedoSpeed = MainActivity.torpedoBuffers[bufferIndex].getFloat();


				GLES20.glUniform1f(torpedoDistHandle,(float)torpedoTime);	
				GLES20.glUniform1f(torpedoAgeHandle,torpedoAge);	


				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,splashVboIds[0]);
				GLES20.glVertexAttribPointer(torpedoSpeedHandle,3,GLES20.GL_FLOAT,false,16,0);
				GLES20.glEnableVertexAttribArray(torpedoSpeedHandle);
				GLES20.glVertexAttribPointer(torpedoDelayHandle,1,GLES20.GL_FLOAT,false,16,12);
				GLES20.glEnableVertexAttribArray(torpedoDelayHandle);

				draw: {
					try {
						Matrix.setIdentityM(modelMatrix,0);
						// torpedoSpeed, read last, is the Y translation, and torpedoY is the Z
						// translation.
						Matrix.translateM(modelMatrix,0,torpedoX,torpedoSpeed,torpedoY);

					} catch (NullPointerException e) {
						MainActivity.logMessage(false,"e","NullPointerException in drawEffect_ExplTorp_VBO !!!");
						break draw;
					}

					Matrix.multiplyMM(mvMatrix,0,viewMatrix,0,modelMatrix,0);			
					Matrix.multiplyMM(mvMatrix,0,projectionMatrix,0,mvMatrix,0);	     						
					GLES20.glUniformMatrix4fv(mvpMatrixHandle,1,false,mvMatrix,0);

					GLES20.glActiveTexture(GLES20.GL_TEXTURE0);				
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,fireTextureId);


					GLES20.glDrawArrays(GLES20.GL_POINTS,0,splashVboIds[1]);

					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);					
				}

				readFlag = MainActivity.torpedoBuffers[bufferIndex].getInt();
				if (readFlag==1) hasTorpedoBlast = true; else hasTorpedoBlast = false;

			}

			GLES20.glDisable(GLES20.GL_BLEND);
		}
	}
	
	/**
	 * Called once per frame. It first rebuilds the terrain if asked, then draws the full scene
	 * only in the periscope phase with gameRunning false and MainActivity.bufferReady set;
	 * otherwise it just sets MainActivity.isReady to false. The streams are read in a fixed order:
	 * view, units, wakes, then the three effect streams.
	 */
	@Override
	public final void onDrawFrame(GL10 arg0) {

		/*****************************************************
		 * Creazione buffers terrain                          */
		
		if (MainActivity.isLoadRequested) {
	    	 
			// The request flag is cleared before the rebuild, so the 100 uploads run once per
			// request.
			MainActivity.isLoadRequested = false;
	    	
			MainActivity.logMessage(false,"e","GL: Create_Terrains_VBO_IBO (start)");
				
			// The -1 left by the constructor means no tiles exist yet; on later builds the 100 old
			// buffer names are freed before new ones replace them.
			if (terrainVboIds[0] >= 0){ 
				GLES20.glDeleteBuffers(terrainVboIds.length,terrainVboIds,0);
			}

			int c = 0;
			
			// Tile c = i*10 + j covers terrain rows i*100 to i*100+100 and columns j*100 to
			// j*100+100, so neighbouring tiles share an edge row or column; world Z is row-500 and
			// X is column-500.
			for (int i=0;i<10;i++){
				for (int j=0;j<10;j++){
					// 101x101 vertici da 4 float
					FloatBuffer dst = ByteBuffer.allocateDirect(163216).order(ByteOrder.nativeOrder()).asFloatBuffer();
					// 163216 bytes = 101 × 101 vertices × 4 floats × 4 bytes.
					dst.position(0);								

					// The source grid is 1001 bytes wide: m starts at row i*100, column j*100,
					// then advances 101 within a row and 900 more to reach the next row. Tile i=1,
					// j=2 starts at 200 + 100100 = 100300.
					int m = j*100+i*100*1001;
					byte byteArray[] = MainActivity.terrain.data.array();
					
					for (int z=0+i*100-500;z<=-500+i*100+100;z++){
						for (int l=0+j*100-500;l<=-500+j*100+100;l++){
							dst.put(l);
							// Height is the signed terrain byte × 10/1852, so byte 50 gives about
							// 0.270 and byte -100 about -0.540.
							dst.put(byteArray[m]*10f/1852f);
							m++;
							dst.put(z);
							// w = 1 makes the 4-float position a homogeneous point for a_Position.
							dst.put(1.0f);
						}
						m+=900;
					}
					dst.position(0);
					
					terrainVboIds[c] = uploadBuffer(dst);
					dst.limit(0);

					c++;
				}
			}
						
			// isLoadingScene turns on the terrain pass further down.
			MainActivity.isLoadingScene = true;
			MainActivity.logMessage(false,"e","GL: Create_Terrains_VBO_IBO (stop)");
		}

		/*****************************************************/
			    	
		if(MainActivity.currentPhase != ScreenState.periscope){
			MainActivity.isReady = false;
		} else if (MainActivity.gameRunning) {
			MainActivity.isReady = false;
		} else {
			
			// glFinish blocks until earlier GL work completes; gameRunning is then read again, and
			// the frame is skipped if it is now set.
			GLES20.glFinish();

			if (MainActivity.gameRunning) {
				MainActivity.isReady = false;
			} else {
					
				// isReady stays true only while this frame draws; every return path below sets it
				// back to false.
				MainActivity.isReady = true;

				frameDelta = System.currentTimeMillis() - lastFrameTime;  
				lastFrameTime = System.currentTimeMillis();			
					
				// The clear comes before the early returns below, so a skipped frame still shows a
				// cleared view.
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

				if (MainActivity.flagD2) {
					if (!MainActivity.playerBoat.renderEnabled) {
						MainActivity.isReady = false;
						return;
					}
				} else if (MainActivity.flagF2 | MainActivity.cameraFollow) {
					if (MainActivity.playerBoat.depth>0) {
						MainActivity.isReady = false;
						return;
					}
				}
				
				// All six streams are rewound so each is read from its start; drawing the same set
				// twice redraws the same data.
				if (MainActivity.bufferReady) {

					//get buffers <-  bufferIndex
					bufferIndex = MainActivity.writeIndex;
					
					//reset posizione lettura buffers
					MainActivity.viewBuffers[bufferIndex].position(0);
					MainActivity.unitBuffers[bufferIndex].position(0);
					MainActivity.fireBuffers[bufferIndex].position(0);		//fuoco
					MainActivity.depthChargeBuffers[bufferIndex].position(0);
					MainActivity.torpedoBuffers[bufferIndex].position(0);		//torpedo explosion
					MainActivity.wakeBuffers[bufferIndex].position(0);
					
					//A) ricavo stats giocatore da buffer dati
					
					camX = MainActivity.viewBuffers[bufferIndex].getDouble();
					// The view record holds five doubles (camX, camY, camZ, camYaw, camPitch),
					// three floats (viewYaw, viewPitch, shipHeading), doubles boatX and boatZ,
					// floats subDepth and boatCourse, and a double aimDirection: 84 bytes in all.
					camY = MainActivity.viewBuffers[bufferIndex].getDouble();
					camZ = MainActivity.viewBuffers[bufferIndex].getDouble();
					camYaw = MainActivity.viewBuffers[bufferIndex].getDouble();
					camPitch = MainActivity.viewBuffers[bufferIndex].getDouble();
					
					viewYaw = MainActivity.viewBuffers[bufferIndex].getFloat();
					viewPitch = MainActivity.viewBuffers[bufferIndex].getFloat();
					shipHeading = MainActivity.viewBuffers[bufferIndex].getFloat();
					boatX = MainActivity.viewBuffers[bufferIndex].getDouble();

					boatZ = MainActivity.viewBuffers[bufferIndex].getDouble();
					subDepth = MainActivity.viewBuffers[bufferIndex].getFloat();
					boatCourse = MainActivity.viewBuffers[bufferIndex].getFloat();
					aimDirection = MainActivity.viewBuffers[bufferIndex].getDouble();
					
					// The flag is consumed here, so setFrustum runs once per change. flagD2 uses
					// 9.375° with flagC2 and 37.5° without, cameraFollow uses 8.035714°, flagF2
					// uses 56.25°, and any other case uses 10.25° with near 0.025.
					if (MainActivity.projectionChanged) {

						MainActivity.projectionChanged = false;

						if (MainActivity.flagD2) {
							if (MainActivity.flagC2) {
								setFrustum(MainActivity.screen.width,MainActivity.screen.height,viewNearZ,9.375f);		
							} else {
								setFrustum(MainActivity.screen.width,MainActivity.screen.height,viewNearZ,37.5f);		
							}				    						
						} else if (MainActivity.cameraFollow) {
							setFrustum(MainActivity.screen.width,MainActivity.screen.height,viewMinZ,8.035714f);
						} else if (MainActivity.flagF2) {
							setFrustum(MainActivity.screen.width,MainActivity.screen.height,viewMinZ,56.25f);		
						} else {
							setFrustum(MainActivity.screen.width,MainActivity.screen.height,pointEpsilon,10.25f);		
						}				    						
					}
					

					// worldMatrix = T(centre) · Rz(shipHeading) · Rx(-20°) · T(0, -14.999, 0), so
					// the origin maps to a point 14.999 from the centre, turned by those two
					// rotations.
					Matrix.setIdentityM(worldMatrix,0);
					if (MainActivity.autoTrack) {
						Matrix.translateM(worldMatrix,0,(float)MainActivity.cameraX,0,(float)MainActivity.cameraY);
					} else {
						Matrix.translateM(worldMatrix,0,(float)boatX,0,(float)boatZ);
					}
					Matrix.rotateM(worldMatrix,0,shipHeading,0.0f,0.0f,1.0f);
					Matrix.rotateM(worldMatrix,0,-20f,1.0f,0.0f,0.0f);
					Matrix.translateM(worldMatrix,0,0,-14.999f,0);
					Matrix.multiplyMV(worldOriginVector,0,worldMatrix,0,originVector,0);
					// The light point is moved into eye space because the lit shader compares it
					// with v_Position, which it computes with u_MVMatrix.
					Matrix.multiplyMV(lightVector,0,viewMatrix,0,worldOriginVector,0);

					// Under autoTrack the target lies 5 units from the eye along yaw and pitch,
					// with yaw 0 facing -Z; yaw 90° and pitch 0 put the target at eye + (5, 0, 0).
					if (MainActivity.autoTrack) {
						
						//view - prospettiva1
						eyeX=(float)camX;
						eyeY=(float)camY;
						eyeZ=(float)camZ;
						
						float yaw = (float) Math.toRadians(camYaw);
						float pitch = (float) Math.toRadians(camPitch);
						float vx = eyeX + 5f*(float)Math.sin(yaw)*(float)Math.cos(pitch);
						float vy = eyeY + 5f*(float)Math.sin(pitch);
						float vz = eyeZ - (float)Math.cos(yaw)*5f*(float)Math.cos(pitch);
						Matrix.setLookAtM(viewMatrix, 0,				
								eyeX,eyeY,eyeZ,
								vx,vy,vz,
								0f,1.0f,0.0f);
						
					} else {
						
						//view - prospettiva2
						if (MainActivity.flagD2) {

							// The eye sits a fixed distance from the boat along aimDirection, at
							// height (9.1-subDepth)/1852; subDepth 0 gives 0.00491 and subDepth 10
							// gives -0.00049.
							eyeX = (float)(boatX + 0.0006479481817223132 * Math.sin(aimDirection));
							eyeY = (9.1f-subDepth)/1852;
							eyeZ = (float)(boatZ - 0.0006479481817223132 * Math.cos(aimDirection));

						} else {

							// The same offset scheme as above with 4.2 in place of 9.1; subDepth 0
							// gives an eye height of 0.00227.
							eyeX = (float)(boatX + 0.002267818432301283 * Math.sin(aimDirection));
							eyeY = (4.2f-subDepth)/1852;
							eyeZ = (float)(boatZ - 0.002267818432301283 * Math.cos(aimDirection));

						}
						double yawRad = Math.toRadians(viewYaw);
						float vx = eyeX + (float)(5.0*Math.sin(yawRad));
						float vy;
						// Under flagD2 the target has the eye's height, so viewPitch is ignored
						// and the view stays level.
						if (MainActivity.flagD2) {
							vy = eyeY;
						} else {
							vy = eyeY + (float)(5.0*Math.sin(Math.toRadians(viewPitch)));
						}
						float vz = eyeZ - (float)(Math.cos(yawRad)*5.0);
						Matrix.setLookAtM(viewMatrix, 0,				
								eyeX,eyeY,eyeZ,
								vx,vy,vz, 
								0f,1.0f,0.0f);						
					}

					// isDaylight is true exactly when the eye Y set above is positive: camY under
					// autoTrack, otherwise the same height expression before the division by 1852,
					// which keeps its sign.
					if (MainActivity.autoTrack) {
						isDaylight = (camY>0);
					} else if (MainActivity.flagD2) {
						isDaylight = (9.1f-subDepth>0);
					} else {
						isDaylight = (4.2f-subDepth>0);
					}

					//B) preparo visualizzazione vboShip

					GLES20.glUseProgram(colorProgram);
					// Section B draws shipVboIds, a 30×30 square at Y 5 plus a ring of radius 15
					// from Y 5 down to 0.001, centred below the camera or boat so it moves with
					// the viewer; its ambient scale is MainActivity.scaleX.
					ambientLightHandle = GLES20.glGetUniformLocation(colorProgram,"u_AmbientLightValue");
					mvpMatrixHandle = GLES20.glGetUniformLocation(colorProgram,"u_MVPMatrix");
					positionHandle = GLES20.glGetAttribLocation(colorProgram,"a_Position");
					colorHandle = GLES20.glGetAttribLocation(colorProgram,"a_Color");				

					Matrix.setIdentityM(modelMatrix,0);
					if (MainActivity.autoTrack) {
						Matrix.translateM(modelMatrix,0,(float)camX,0,(float)camZ);
					} else {
						Matrix.translateM(modelMatrix,0,(float)boatX,0,(float)boatZ);
					}
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,shipVboIds[0]);
					// Stride is floatsPerVertexA (28 bytes), with colour at byte 12.
					GLES20.glVertexAttribPointer(positionHandle,3,GLES20.GL_FLOAT,false,floatsPerVertexA,positionOffset*4);
					GLES20.glEnableVertexAttribArray(positionHandle);
					GLES20.glVertexAttribPointer(colorHandle,4,GLES20.GL_FLOAT,false,floatsPerVertexA,colorOffset*4);
					GLES20.glEnableVertexAttribArray(colorHandle);						
					Matrix.multiplyMM(mvMatrix,0,viewMatrix,0,modelMatrix,0);						
					Matrix.multiplyMM(mvMatrix,0,projectionMatrix,0,mvMatrix,0);	     						
					GLES20.glUniformMatrix4fv(mvpMatrixHandle,1,false,mvMatrix,0);
					GLES20.glUniform1f(ambientLightHandle, MainActivity.scaleX);

					// shipVboIds[1] counts triangles, 2 for the square and 24 for the ring, so 78
					// vertices are drawn.
					GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,shipVboIds[1]*3);
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);		

					//C) preparo World Axis

					GLES20.glDisable(GLES20.GL_DEPTH_TEST);
					// Depth testing is off for this single white point so nothing drawn before
					// hides it, then turned back on; later passes can still cover it.
					GLES20.glUseProgram(pointProgram);

					int mv = GLES20.glGetUniformLocation(pointProgram,"u_MVPMatrix");
					int pos = GLES20.glGetAttribLocation(pointProgram,"a_Position");
					// With the attribute array disabled, a_Position takes the constant origin set
					// by glVertexAttrib3f, so no VBO is needed and worldMatrix alone places the
					// point.
					GLES20.glVertexAttrib3f(pos,originVector[0],originVector[1],originVector[2]);
					GLES20.glDisableVertexAttribArray(pos);
					Matrix.multiplyMM(mvMatrix,0,viewMatrix,0,worldMatrix,0);	
					Matrix.multiplyMM(mvMatrix,0,projectionMatrix,0,mvMatrix,0);
					GLES20.glUniformMatrix4fv(mv,1,false,mvMatrix,0);
					GLES20.glDrawArrays(GLES20.GL_POINTS,0,1);

					GLES20.glEnable(GLES20.GL_DEPTH_TEST);

					//D) preparo visualizzazione sunVboIds

					GLES20.glUseProgram(colorProgram);
					// This pass reuses positionHandle and colorHandle from the colorProgram lookup
					// in section B and sets only the uniforms again; sunVboIds is a ring of radius
					// 14.999 from Y 0 down to -0.54, lit with MainActivity.scaleY.
					ambientLightHandle = GLES20.glGetUniformLocation(colorProgram,"u_AmbientLightValue");
					GLES20.glUniform1f(ambientLightHandle,MainActivity.scaleY);
					mvpMatrixHandle = GLES20.glGetUniformLocation(colorProgram,"u_MVPMatrix");				

					Matrix.setIdentityM(modelMatrix,0);
					if (MainActivity.autoTrack) {					
						Matrix.translateM(modelMatrix,0,(float)camX,0,(float)camZ);
					} else {					
						Matrix.translateM(modelMatrix,0,(float)boatX,0,(float)boatZ);
					}
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,sunVboIds[0]);
					GLES20.glVertexAttribPointer(positionHandle,3,GLES20.GL_FLOAT,false,floatsPerVertexA,positionOffset*4);
					GLES20.glEnableVertexAttribArray(positionHandle);
					GLES20.glVertexAttribPointer(colorHandle,4,GLES20.GL_FLOAT,false,floatsPerVertexA,colorOffset*4);
					GLES20.glEnableVertexAttribArray(colorHandle);						
					Matrix.multiplyMM(mvMatrix,0,viewMatrix,0,modelMatrix,0);						
					Matrix.multiplyMM(mvMatrix,0,projectionMatrix,0,mvMatrix,0);	     						
					GLES20.glUniformMatrix4fv(mvpMatrixHandle,1,false,mvMatrix,0);
					GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,sunVboIds[1]*3);
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);		

					//D) preparo visualizzazione buoyVboIds

					GLES20.glUseProgram(colorProgram);

					// The buoy is drawn only under autoTrack while subDepth is positive, at the
					// boat position raised 0.0001 + camY/100 (camY 0.02 gives 0.0003). It is
					// turned by -boatCourse about Y and flipped about Z when isDaylight is false.
					if (MainActivity.autoTrack){ 
						if (subDepth > 0) {
							ambientLightHandle = GLES20.glGetUniformLocation(colorProgram,"u_AmbientLightValue");
							GLES20.glUniform1f(ambientLightHandle,MainActivity.scaleY);
							double height = 0.0001 + camY/100; //profondità sotto v.attuale      				
							Matrix.setIdentityM(modelMatrix,0);
							Matrix.translateM(modelMatrix,0,(float)boatX,(float)height,(float)boatZ);
							Matrix.rotateM(modelMatrix,0,-boatCourse,0f,1f,0f);
							if(!isDaylight){
								Matrix.rotateM(modelMatrix,0,180f,0f,0f,1f);
							}
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,buoyVboIds[0]);
							GLES20.glVertexAttribPointer(positionHandle,3,GLES20.GL_FLOAT,false,floatsPerVertexA,positionOffset*4);
							GLES20.glEnableVertexAttribArray(positionHandle);
							GLES20.glVertexAttribPointer(colorHandle,4,GLES20.GL_FLOAT,false,floatsPerVertexA,colorOffset*4);
							GLES20.glEnableVertexAttribArray(colorHandle);						
							Matrix.multiplyMM(mvMatrix,0,viewMatrix,0,modelMatrix,0);						
							Matrix.multiplyMM(mvMatrix,0,projectionMatrix,0,mvMatrix,0);	     						
							GLES20.glUniformMatrix4fv(mvpMatrixHandle,1,false,mvMatrix,0);
							GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,buoyVboIds[1]*3);
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);		
						}
					}

					//E) preparo visualizzazione aircraft
					
					readFlag = MainActivity.unitBuffers[bufferIndex].getInt();
					if (readFlag==1) hasEntries=true; else hasEntries=false;				
					
					// Each unit record holds ints type, mode and target flag, doubles X and Z,
					// floats altitude, yaw and roll, an int submerged flag and floats partRotY,
					// partRotZ and partRotX. A flag-ended part list follows, then a flag for the
					// next unit.
					while (hasEntries) {
						
						objectType = MainActivity.unitBuffers[bufferIndex].getInt();
						objectMode = MainActivity.unitBuffers[bufferIndex].getInt();		//currentMode
						readFlag = MainActivity.unitBuffers[bufferIndex].getInt();
						if (readFlag==1) isTargeted=true; else isTargeted=false;				
						objectX = MainActivity.unitBuffers[bufferIndex].getDouble();
						objectZ = MainActivity.unitBuffers[bufferIndex].getDouble();
						fireAltitude = MainActivity.unitBuffers[bufferIndex].getFloat();
						fireYaw = MainActivity.unitBuffers[bufferIndex].getFloat();
						objectRoll = MainActivity.unitBuffers[bufferIndex].getFloat();

						readFlag = MainActivity.unitBuffers[bufferIndex].getInt();
						if (readFlag==1) isSubmerged = true; else isSubmerged = false;
						
						partRotY = MainActivity.unitBuffers[bufferIndex].getFloat();
						partRotZ = MainActivity.unitBuffers[bufferIndex].getFloat();
						partRotX = MainActivity.unitBuffers[bufferIndex].getFloat();

						// Type 4 adds a blue flat ring of radius 0.01 at the unit's X and Z,
						// raised like the buoy; flatProgram takes its colour from the u_Color
						// uniform, so colorHandle now names a uniform.
						if (objectType==4) {
							GLES20.glUseProgram(flatProgram);
							mvpMatrixHandle = GLES20.glGetUniformLocation(flatProgram,"u_MVPMatrix");
							colorHandle = GLES20.glGetUniformLocation(flatProgram,"u_Color");
							positionHandle = GLES20.glGetAttribLocation(flatProgram,"a_Position");

							Matrix.setIdentityM(modelMatrix,0);
							double height = 0.0001 + camY/100; //profondità sotto v.attuale      						
							Matrix.translateM(modelMatrix,0,(float)objectX,(float)height,(float)objectZ);
							if(!isDaylight){
								Matrix.rotateM(modelMatrix,0,180f,0f,0f,1f);
							}
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,flagVboIds[0]);
							GLES20.glEnableVertexAttribArray(positionHandle);
							// Stride is 12 bytes, XYZ only.
							GLES20.glVertexAttribPointer(positionHandle,3,GLES20.GL_FLOAT,false,attribPosOffset*4,positionOffset*4);
							Matrix.multiplyMM(mvMatrix,0,viewMatrix,0,modelMatrix,0);
							Matrix.multiplyMM(mvMatrix,0,projectionMatrix,0,mvMatrix,0);								        				
							GLES20.glUniformMatrix4fv(mvpMatrixHandle,1,false,mvMatrix,0);
							GLES20.glUniform4f(colorHandle,0.0f,0.0f,1f,1.0f);
							GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,flagVboIds[1]*3);
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
							
						}
				
						// Targeted units under autoTrack get the 0.05-radius ring in light yellow;
						// & evaluates both booleans but gives the same result as &&.
						if (isTargeted & MainActivity.autoTrack) {

							GLES20.glUseProgram(flatProgram);
							mvpMatrixHandle = GLES20.glGetUniformLocation(flatProgram,"u_MVPMatrix");
							colorHandle = GLES20.glGetUniformLocation(flatProgram,"u_Color");
							positionHandle = GLES20.glGetAttribLocation(flatProgram,"a_Position");

							Matrix.setIdentityM(modelMatrix,0);
							double height = 0.0001 + camY/100; //profondità sotto v.attuale      						
							Matrix.translateM(modelMatrix,0,(float)objectX,(float)height,(float)objectZ);
							if(!isDaylight){
								Matrix.rotateM(modelMatrix,0,180f,0f,0f,1f);
							}
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,chaseBuoyVboIds[0]);
							GLES20.glEnableVertexAttribArray(positionHandle);
							GLES20.glVertexAttribPointer(positionHandle,3,GLES20.GL_FLOAT,false,attribPosOffset*4,positionOffset*4);
							Matrix.multiplyMM(mvMatrix,0,viewMatrix,0,modelMatrix,0);
							Matrix.multiplyMM(mvMatrix,0,projectionMatrix,0,mvMatrix,0);								        				
							GLES20.glUniformMatrix4fv(mvpMatrixHandle,1,false,mvMatrix,0);
							GLES20.glUniform4f(colorHandle,1.0f,1.0f,0.5f,1.0f);
							GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,chaseBuoyVboIds[1]*3);
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
							
						}

						readFlag = MainActivity.unitBuffers[bufferIndex].getInt();
						if (readFlag==1) hasParts = true; else hasParts = false;				

						while (hasParts) {
							
							// Each part record holds ints type and mode, floats X, Z and Y, an int
							// buffer name and an int triangle count, followed by the next-part
							// flag.
							partType = MainActivity.unitBuffers[bufferIndex].getInt();
							partMode = MainActivity.unitBuffers[bufferIndex].getInt();
							partX = MainActivity.unitBuffers[bufferIndex].getFloat();
							partZ = MainActivity.unitBuffers[bufferIndex].getFloat();
							partY = MainActivity.unitBuffers[bufferIndex].getFloat();
							partVboId = MainActivity.unitBuffers[bufferIndex].getInt();									
							partVertexCount = MainActivity.unitBuffers[bufferIndex].getInt();

							// All handles are looked up again because the ring passes above may
							// have switched programs; the lit ambient scale is
							// MainActivity.maxZoom.
							GLES20.glUseProgram(litProgram);

							mvpMatrixHandle = GLES20.glGetUniformLocation(litProgram,"u_MVPMatrix");				
							mvMatrixHandle = GLES20.glGetUniformLocation(litProgram,"u_MVMatrix");
							lightPosHandle = GLES20.glGetUniformLocation(litProgram,"u_LightPos");				
							ambientLightHandle = GLES20.glGetUniformLocation(litProgram,"u_AmbientLightValue");
							positionHandle = GLES20.glGetAttribLocation(litProgram,"a_Position");				
							colorHandle = GLES20.glGetAttribLocation(litProgram,"a_Color");				
							normalHandle = GLES20.glGetAttribLocation(litProgram,"a_Normal");				
							GLES20.glUniform1f(ambientLightHandle,MainActivity.maxZoom);

							// Transforms apply in this order: unit translation, yaw, roll for type
							// 3, submerged lift for mode 1, part offset for any non-zero mode,
							// then the mode's own rotation; mode 2 with partRotY 45 turns the part
							// 45° about Y at its offset point.
							Matrix.setIdentityM(modelMatrix,0);
							Matrix.translateM(modelMatrix,0,(float)objectX,-(fireAltitude/1852f),(float)objectZ);
							Matrix.rotateM(modelMatrix,0,-fireYaw,0.0f,1.0f,0.0f);

							if (objectType==3){
								Matrix.rotateM(modelMatrix,0,objectRoll,0.0f,0.0f,-1.0f);		
							}

							if(partMode==1){
								if (isSubmerged){
									Matrix.translateM(modelMatrix,0,0,0.0027537798f,0);							
								}
							}

							if(partMode!=0){
								Matrix.translateM(modelMatrix,0,partX, partY,
										-partZ);
							}

							if(partMode==2){
								Matrix.rotateM(modelMatrix,0,partRotY,0.0f,1.0f,0.0f);
							}

							if(partMode==3){
								Matrix.rotateM(modelMatrix,0,partRotZ,0.0f,0.0f,-1.0f);
							}

							if(partMode==4){
								Matrix.rotateM(modelMatrix,0,partRotX,0.0f,0.0f,-1.0f);
							}

							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,partVboId);
							// 40-byte vertices hold the position at byte 0, the normal at byte 12
							// and RGBA at byte 24.
							GLES20.glVertexAttribPointer(positionHandle,3,GLES20.GL_FLOAT,false,floatsPerVertexB, positionOffset*4);
							GLES20.glEnableVertexAttribArray(positionHandle);
							GLES20.glVertexAttribPointer(normalHandle,3,GLES20.GL_FLOAT,false,floatsPerVertexB, normalOffset*4);
							GLES20.glEnableVertexAttribArray(normalHandle);
							GLES20.glVertexAttribPointer(colorHandle,4,GLES20.GL_FLOAT,false,floatsPerVertexB, litColorOffset*4);
							GLES20.glEnableVertexAttribArray(colorHandle);				
							Matrix.multiplyMM(mvMatrix,0,viewMatrix, 0,modelMatrix,0);
							// u_MVMatrix is uploaded before mvMatrix is multiplied by the
							// projection, because the shader needs eye-space positions and normals
							// for lighting.
							GLES20.glUniformMatrix4fv(mvMatrixHandle,1,false,mvMatrix,0);
							Matrix.multiplyMM(mvMatrix,0,projectionMatrix, 0, mvMatrix, 0);
							GLES20.glUniformMatrix4fv(mvpMatrixHandle,1,false,mvMatrix,0);				
							// The light position is in eye space, computed from worldMatrix
							// earlier in the frame.
							GLES20.glUniform3f(lightPosHandle,lightVector[0],lightVector[1],lightVector[2]);
							GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,partVertexCount*3);
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);

							readFlag = MainActivity.unitBuffers[bufferIndex].getInt();
							if (readFlag==1) hasParts = true; else hasParts = false;
						}

						readFlag = MainActivity.unitBuffers[bufferIndex].getInt();
						if (readFlag==1) hasEntries=true; else hasEntries=false;	

					}
					
					//F) preparo visualizzazione wakeEffect

					readFlag = MainActivity.wakeBuffers[bufferIndex].getInt();
					if (readFlag==1) hasWakeEffects = true; else hasWakeEffects = false;

					// The wake stream holds a flag, then per group an int wakeFlag, exactly 54
					// records of doubles X and Z plus three int flags (28 bytes each), and a flag
					// for the next group. The 54 is fixed, so each group must carry that many
					// records.
					if (hasWakeEffects) {

						// Blending covers the half-alpha segments and is switched off after the
						// last group.
						GLES20.glEnable(GLES20.GL_BLEND);
						GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);

						GLES20.glUseProgram(flatProgram);
						mvpMatrixHandle = GLES20.glGetUniformLocation(flatProgram,"u_MVPMatrix");
						colorHandle = GLES20.glGetUniformLocation(flatProgram,"u_Color");
						positionHandle = GLES20.glGetAttribLocation(flatProgram,"a_Position");				

						while (hasWakeEffects){

							readFlag = MainActivity.wakeBuffers[bufferIndex].getInt();
							if (readFlag==1) wakeFlag=true; else wakeFlag=false;

							for (int z=0; z<54; z++){
								shipX = MainActivity.wakeBuffers[bufferIndex].getDouble();
								shipZ = MainActivity.wakeBuffers[bufferIndex].getDouble();
								readFlag = MainActivity.wakeBuffers[bufferIndex].getInt();

								if (readFlag==1) shipSpecialA=true; else shipSpecialA=false;	

								readFlag = MainActivity.wakeBuffers[bufferIndex].getInt();
								if (readFlag==1) shipSpecialB=true; else shipSpecialB=false;

								readFlag = MainActivity.wakeBuffers[bufferIndex].getInt();
								if (readFlag==1) shipSpecialC=true; else shipSpecialC=false;	

								// Segments are stretched (Y×5) only when wakeFlag is set and
								// autoTrack is off.
								if (wakeFlag) {
									if (!MainActivity.autoTrack) {
										drawShipSegment(true);
									} else {
										drawShipSegment(false);
									}
								}else{

									drawShipSegment(false);

								}

							}

							readFlag = MainActivity.wakeBuffers[bufferIndex].getInt();
							if (readFlag==1) hasWakeEffects=true; else hasWakeEffects=false;

						}

						GLES20.glDisable(GLES20.GL_BLEND);
					}

					//G) preparo visualizzazione terreno

					if (MainActivity.isLoadingScene) {

						// Each tile's 101×101 vertices are drawn through the shared strip index
						// buffer; a_Position takes all four floats, and the shader maps X and Z
						// mod 2 to texture coordinates.
						GLES20.glUseProgram(terrainProgram);
						ambientLightHandle = GLES20.glGetUniformLocation(terrainProgram,"u_AmbientLightValue");
						GLES20.glUniform1f(ambientLightHandle,MainActivity.scaleY);
						mvpMatrixHandle = GLES20.glGetUniformLocation(terrainProgram,"u_MVPMatrix");
						positionHandle = GLES20.glGetAttribLocation(terrainProgram,"a_Position");

						Matrix.setIdentityM(modelMatrix,0);	
						Matrix.multiplyMM(mvMatrix,0,viewMatrix,0,modelMatrix,0);						
						Matrix.multiplyMM(mvMatrix,0,projectionMatrix,0,mvMatrix,0);	     						
						GLES20.glUniformMatrix4fv(mvpMatrixHandle,1,false,mvMatrix,0);

						GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,terrainTextureId);		
						GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,terrainIboId);

						// The tile comes from (eye+500)/100 truncated, and the remainders give the
						// cell inside it. For example, eyeX -130.4 and eyeZ 47.2 give dGX 369.6
						// and dGZ 547.2, hence tileCol 3, tileRow 5, cellX 69, cellZ 47 and icol
						// 53.
						float dGX = eyeX +500;
						float dGZ = eyeZ +500;
						int tileCol = (int)(dGX/100);
						int tileRow = (int)(dGZ/100);
						int cellX = (int)dGX % 100;
						int cellZ = (int)dGZ % 100;
						int icol = tileRow * 10 + tileCol;

						//A -posizione centrale

						GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,terrainVboIds[icol]);	
						// The eye's tile is always drawn, and neighbours follow from the cell:
						// cellZ below 25 adds row-1, above 25 adds row+1, cellX does the same for
						// columns, and diagonals need both. In the example, tiles 63, 64 and 54
						// are added; a cell value of exactly 25 adds nothing on that axis.
						GLES20.glVertexAttribPointer(positionHandle,4,GLES20.GL_FLOAT,false, 16,0);
						GLES20.glEnableVertexAttribArray(positionHandle);								
						// Draws terrainIndexCount (20398) indices from the element buffer bound
						// above, for each tile.
						GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP,terrainIndexCount,GLES20.GL_UNSIGNED_SHORT,0);

						//B1 - adiacenze zona centrale per lato nord

						if (tileRow>0 && cellZ<25){
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,terrainVboIds[icol-10]);	
							GLES20.glVertexAttribPointer(positionHandle,4,GLES20.GL_FLOAT,false, 16,0);
							GLES20.glEnableVertexAttribArray(positionHandle);								
							GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP,terrainIndexCount,GLES20.GL_UNSIGNED_SHORT,0);

							if (tileCol>0 && cellX<25){
								GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,terrainVboIds[icol-11]);	
								GLES20.glVertexAttribPointer(positionHandle,4,GLES20.GL_FLOAT,false, 16,0);
								GLES20.glEnableVertexAttribArray(positionHandle);								
								GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, terrainIndexCount,GLES20.GL_UNSIGNED_SHORT,0);
							}

							if (tileCol<9 && cellX>25){
								GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,terrainVboIds[icol-9]);	
								GLES20.glVertexAttribPointer(positionHandle,4,GLES20.GL_FLOAT,false, 16,0);
								GLES20.glEnableVertexAttribArray(positionHandle);								
								GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, terrainIndexCount,GLES20.GL_UNSIGNED_SHORT,0);
							}

						}

						//B2 - adiacenze zona centrale per lato sud

						if (tileRow<9 && cellZ>25){
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,terrainVboIds[icol+10]);	
							GLES20.glVertexAttribPointer(positionHandle,4,GLES20.GL_FLOAT,false, 16,0);
							GLES20.glEnableVertexAttribArray(positionHandle);								
							GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, terrainIndexCount,GLES20.GL_UNSIGNED_SHORT,0);

							if (tileCol>0 && cellX<25){
								GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,terrainVboIds[icol+9]);	
								GLES20.glVertexAttribPointer(positionHandle,4,GLES20.GL_FLOAT,false, 16,0);
								GLES20.glEnableVertexAttribArray(positionHandle);								
								GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, terrainIndexCount,GLES20.GL_UNSIGNED_SHORT,0);
							}

							if (tileCol<9 && cellX>25){
								GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,terrainVboIds[icol+11]);	
								GLES20.glVertexAttribPointer(positionHandle,4,GLES20.GL_FLOAT,false, 16,0);
								GLES20.glEnableVertexAttribArray(positionHandle);								
								GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, terrainIndexCount,GLES20.GL_UNSIGNED_SHORT,0);
							}

						}

						//B3 - adiacenze zona centrale per lato ovest (sx)

						if (tileCol>0 && cellX<25){
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,terrainVboIds[icol-1]);	
							GLES20.glVertexAttribPointer(positionHandle,4,GLES20.GL_FLOAT,false, 16,0);
							GLES20.glEnableVertexAttribArray(positionHandle);								
							GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, terrainIndexCount,GLES20.GL_UNSIGNED_SHORT,0);
						}

						//B4 - adiacenze zona centrale per lato est (dx)

						if (tileCol<9 && cellX>25){
							GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,terrainVboIds[icol+1]);	
							GLES20.glVertexAttribPointer(positionHandle,4,GLES20.GL_FLOAT,false, 16,0);
							GLES20.glEnableVertexAttribArray(positionHandle);								
							GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, terrainIndexCount,GLES20.GL_UNSIGNED_SHORT,0);
						}
						
						GLES20.glBindBuffer	(GLES20.GL_ARRAY_BUFFER,0);
						GLES20.glBindBuffer	(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

					}


					//preparo effetti

					if(!isDaylight){ 
						// Each effect drawer runs exactly once per frame, since the isDaylight
						// tests pick one of two complementary slots; a second call would find its
						// stream already consumed. When isDaylight is false, fire and torpedo draw
						// before the water and depth charges after; when true, the order is
						// reversed.
						drawFireEffect();
					}

					if (isDaylight){ 
						drawExplosionDc();
					}

					if(!isDaylight){ 
						drawExplosionTorpedo();
					}

					// The water uses colorProgram with blending, taking alpha 0.9 from its vertex
					// colours, and is centred on the camera or boat like the meshes above.
					GLES20.glUseProgram(colorProgram);

					
					//preparo visualizzazione waterVboIds
					
					ambientLightHandle = GLES20.glGetUniformLocation(colorProgram,"u_AmbientLightValue");
					mvpMatrixHandle = GLES20.glGetUniformLocation(colorProgram,"u_MVPMatrix");				
					positionHandle = GLES20.glGetAttribLocation(colorProgram,"a_Position");
					colorHandle = GLES20.glGetAttribLocation(colorProgram,"a_Color");				

					GLES20.glEnable(GLES20.GL_BLEND);
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
					// Ambient 1 leaves the vertex colours unscaled.
					GLES20.glUniform1f(ambientLightHandle, 1f);
					Matrix.setIdentityM(modelMatrix,0);
					if (MainActivity.autoTrack) {
						Matrix.translateM(modelMatrix,0,(float)camX,0,(float)camZ);
					} else {
						Matrix.translateM(modelMatrix,0,(float)boatX,0,(float)boatZ);
					}
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,waterVboIds[0]);
					GLES20.glVertexAttribPointer(positionHandle,3,GLES20.GL_FLOAT,false,floatsPerVertexA,positionOffset*4);
					GLES20.glEnableVertexAttribArray(positionHandle);
					GLES20.glVertexAttribPointer(colorHandle,4,GLES20.GL_FLOAT,false,floatsPerVertexA,colorOffset*4);
					GLES20.glEnableVertexAttribArray(colorHandle);						
					Matrix.multiplyMM(mvMatrix,0,viewMatrix,0,modelMatrix,0);						
					Matrix.multiplyMM(mvMatrix,0,projectionMatrix,0,mvMatrix,0);	     						
					GLES20.glUniformMatrix4fv(mvpMatrixHandle,1,false,mvMatrix,0);
					GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,waterVboIds[1]*3);
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);										
					GLES20.glDisable(GLES20.GL_BLEND);

					
					if(isDaylight){ 
						drawFireEffect();
					}

					if(!isDaylight){ 
						drawExplosionDc();
					}

					if(isDaylight){ 
						drawExplosionTorpedo();
					}

					//I) incremento puntatore buffer

					bufferIndex++;		
					// The new index becomes MainActivity.writeIndex only if it differs from
					// MainActivity.readIndex; with bufferIndex 2 and readIndex 0, the wrap gives
					// 0, so writeIndex stays 2.
					if(bufferIndex >= 3) {
						bufferIndex = 0;
					}

					//tengo l'indice buffer attivo come riferimento
					if (bufferIndex != MainActivity.readIndex){
						MainActivity.writeIndex = bufferIndex;
					}
					
					MainActivity.isReady = false;

				} else {
					MainActivity.isReady = false;
				}

			}
		}						
	}

	/**
	 * Sets the viewport to the new surface size and a very narrow default projection
	 * (±ratio/100000 by ±0.00001, near 0.0001, far 25); 1920×1080 gives X limits of ±0.0000178.
	 * setFrustum replaces this projection when projectionChanged is set.
	 */
	@Override
	public final void onSurfaceChanged(GL10 arg0,int width,int height) {
		
		MainActivity.logMessage(false,"e","GL: onSurfaceChanged (start)");

		GLES20.glViewport(0,0,width,height); 
		
		final float ratio = (float) width / height;
		
		Matrix.frustumM(projectionMatrix,0,-ratio/100000,ratio/100000,-0.00001f,0.00001f,viewMinZ,25f);

		lastFrameTime = System.currentTimeMillis();
		
	}
	
	/**
	 * Builds every GL object that onDrawFrame needs, in order: textures, meshes, particle clouds,
	 * terrain indices, model VBOs, GL state and programs. Each call follows the creation of a new
	 * GL context, so all ids stored here are created again.
	 */
	@Override
	public final void onSurfaceCreated(GL10 arg0,EGLConfig arg1){
		
		MainActivity.logMessage(false,"e","GL: onSurfaceCreated() : start (load obj)");

 		//carico texture

	    fireTextureId=loadTexture2(MainActivity.appContext,R.raw.text_fire_alpha);			
	    terrainTextureId=loadTexture2(MainActivity.appContext,R.raw.terrain);	

		//costruisco object shipVboIds

		float[] surfaceColor = new float[] {0.714f,0.976f,0.957f,1.0f};
		// 26 triangles: a square (2) at Y 5 spanning ±15 plus a ring (24) of radius 15 from Y 5
		// down to 0.001, taking 26 × 3 × 28 = 2184 bytes.
		shipVboIds[1]=26;
		scratchBuffer = ByteBuffer.allocateDirect(shipVboIds[1]*3*floatsPerVertexA).order(ByteOrder.nativeOrder()).asFloatBuffer();
		scratchBuffer.position(0);
		putColoredQuad(scratchBuffer,surfaceColor,
				15f,5f,15f, -15f,5f,15f, -15f,5f,-15f, 15f,5f,-15f);
		putRing(scratchBuffer,surfaceColor,
				5f,0.001f,15f);
		shipVboIds[0] = uploadBuffer(scratchBuffer);
		scratchBuffer.limit(0);
		scratchBuffer = null;

		//costruisco object waterVboIds

		waterVboIds[1]=5*4;
		scratchBuffer = ByteBuffer.allocateDirect(waterVboIds[1]*3*floatsPerVertexA).order(ByteOrder.nativeOrder()).asFloatBuffer();
		scratchBuffer.position(0);
		float[] topColor = new float[] {0.219f,0.281f,0.488f,0.9f};
		float[] bottomColor = new float[] {0.11f,0.14f,0.244f,0.9f};
		putColoredQuad(scratchBuffer,bottomColor,
				waterRadius,0,-waterRadius, -waterRadius,0,-waterRadius,
				-waterRadius,0,waterRadius, waterRadius,0,waterRadius);
		putColoredQuad(scratchBuffer,bottomColor,
				waterFarZ,0,-waterFarZ, -waterFarZ,0,-waterFarZ, 
				-waterFarZ,0,-waterRadius, waterFarZ,0,-waterRadius);
		putColoredQuad(scratchBuffer,bottomColor,
				waterFarZ,0,waterRadius, -waterFarZ,0,waterRadius, 
				-waterFarZ,0,waterFarZ, waterFarZ,0,waterFarZ);
		putColoredQuad(scratchBuffer,bottomColor,
				waterFarZ,0,-waterRadius, waterRadius,0,-waterRadius,
				waterRadius,0,waterRadius, waterFarZ,0,waterRadius);
		putColoredQuad(scratchBuffer,bottomColor,
				-waterRadius,0,-waterRadius, -waterFarZ,0,-waterRadius,
				-waterFarZ,0,waterRadius, -waterRadius,0,waterRadius);
		putColoredQuad(scratchBuffer,bottomColor,
				waterRadius,0, waterRadius, -waterRadius,0, waterRadius, 
				-waterRadius,0,-waterRadius, waterRadius,0,-waterRadius);
		putColoredQuad(scratchBuffer,bottomColor,
				waterFarZ,0,-waterRadius, -waterFarZ,0,-waterRadius, 
				-waterFarZ,0,-waterFarZ, waterFarZ,0,-waterFarZ);
		putColoredQuad(scratchBuffer,bottomColor,
				waterFarZ,0,waterFarZ, -waterFarZ,0,waterFarZ, 
				-waterFarZ,0,waterRadius, waterFarZ,0,waterRadius);
		putColoredQuad(scratchBuffer,bottomColor,
				waterFarZ,0,waterRadius, waterRadius,0,waterRadius,
				waterRadius,0,-waterRadius, waterFarZ,0,-waterRadius);
		putColoredQuad(scratchBuffer,bottomColor,
				-waterRadius,0,waterRadius, -waterFarZ,0,waterRadius,
				-waterFarZ,0,-waterRadius, -waterRadius,0,-waterRadius);
		waterVboIds[0] = uploadBuffer(scratchBuffer);
		scratchBuffer.limit(0);
		scratchBuffer = null;

		//costruisco object sunVboIds

		sunVboIds[1]=24;
		scratchBuffer = ByteBuffer.allocateDirect(sunVboIds[1]*3*floatsPerVertexA).order(ByteOrder.nativeOrder()).asFloatBuffer();
		scratchBuffer.position(0);
		float[] topColor2 = new float[] {0.219f,0.281f,0.488f,1.0f};
		float[] bottomColor2 = new float[] {0.05f,0.07f,0.122f,1.0f};
		putRing(scratchBuffer,bottomColor2,
				0,waterOffsetY,waterFarBound);
		sunVboIds[0] = uploadBuffer(scratchBuffer);
		scratchBuffer.limit(0);
		scratchBuffer = null;

		//costruisco object wakeVboIds (sfera)

		wakeVboIds[1]=12*5*2;
		scratchBuffer = ByteBuffer.allocateDirect(wakeVboIds[1]*3*floatsPerVertexC).order(ByteOrder.nativeOrder()).asFloatBuffer();
		scratchBuffer.position(0);
		for (double t=0;t<360;t+=30){
			double rad = Math.toRadians(60);
			float p0x = 0; 
			float p0y = 0.001f; 
			float p0z = 0; 
			float p1x = (float)(0.001f*Math.cos(Math.toRadians(t))*Math.cos(rad)); 
			float p1y = (float)(0.001f*Math.sin(rad)); 
			float p1z = (float)(0.001f*-Math.sin(Math.toRadians(t))*Math.cos(rad)); 
			float p2x = (float)(0.001f*Math.cos(Math.toRadians(t+30))*Math.cos(rad)); 
			float p2y = p1y; 
			float p2z = (float)(0.001f*-Math.sin(Math.toRadians(t+30))*Math.cos(rad)); 
			putTriangle(scratchBuffer,
					p0x,p0y,p0z,p1x,p1y,p1z,p2x,p2y,p2z);

			float p0x1 = 0; 
			float p0y1 = -0.001f; 
			float p0z1 = 0; 
			float p1x1 = (float)(0.001f*Math.cos(Math.toRadians(t+30))*Math.cos(rad)); 
			float p1y1 = (float)(0.001f*-Math.sin(rad)); 
			float p1z1 = (float)(0.001f*-Math.sin(Math.toRadians(t+30))*Math.cos(rad)); 
			float p2x1 = (float)(0.001f*Math.cos(Math.toRadians(t))*Math.cos(rad)); 
			float p2y1 = p1y1; 
			float p2z1 = (float)(0.001f*-Math.sin(Math.toRadians(t))*Math.cos(rad)); 
			putTriangle(scratchBuffer, 
					p0x1,p0y1,p0z1,p1x1,p1y1,p1z1,p2x1,p2y1,p2z1);
		}	

		for (double t=0;t<360;t+=30){

			// lat takes 60 and then 30, and each pass builds the band from lat down to lat-30 in
			// the upper half plus its mirror in the lower half.
			for (double lat=60;lat>0;lat-=30){
				double rad = Math.toRadians(lat);
				double rad1 = Math.toRadians(lat-30);

				float p0x = (float)(0.001f*Math.cos(Math.toRadians(t+30)) * Math.cos(rad));
				float p0y = (float)(0.001f*Math.sin(rad));
				float p0z = (float)(0.001f*-Math.sin(Math.toRadians(t+30)) * Math.cos(rad));
				float p1x = (float)(0.001f*Math.cos(Math.toRadians(t)) * Math.cos(rad));
				float p1y = (float)(0.001f*Math.sin(rad));
				float p1z = (float)(0.001f*-Math.sin(Math.toRadians(t)) * Math.cos(rad));
				float p2x = (float)(0.001f*Math.cos(Math.toRadians(t)) * Math.cos(rad1));
				float p2y = (float)(0.001f*Math.sin(rad1));
				float p2z = (float)(0.001f*-Math.sin(Math.toRadians(t)) * Math.cos(rad1));
				float p3x = (float)(0.001f*Math.cos(Math.toRadians(t+30)) * Math.cos(rad1));
				float p3y = (float)(0.001f*Math.sin(rad1));
				float p3z = (float)(0.001f*-Math.sin(Math.toRadians(t+30)) * Math.cos(rad1));
				putQuad(scratchBuffer,
						p0x,p0y,p0z,p1x,p1y,p1z,p2x,p2y,p2z,p3x,p3y,p3z);
								
				float p0x1 = (float)(0.001f*Math.cos(Math.toRadians(t+30)) * Math.cos(rad1));
				float p0y1 = (float)(0.001f*-Math.sin(rad1));
				float p0z1 = (float)(0.001f*-Math.sin(Math.toRadians(t+30)) * Math.cos(rad1));
				float p1x1 = (float)(0.001f*Math.cos(Math.toRadians(t)) * Math.cos(rad1));
				float p1y1 = (float)(0.001f*-Math.sin(rad1));
				float p1z1 = (float)(0.001f*-Math.sin(Math.toRadians(t)) * Math.cos(rad1));
				float p2x1 = (float)(0.001f*Math.cos(Math.toRadians(t)) * Math.cos(rad));
				float p2y1 = (float)(0.001f*-Math.sin(rad));
				float p2z1 = (float)(0.001f*-Math.sin(Math.toRadians(t)) * Math.cos(rad));
				float p3x1 = (float)(0.001f*Math.cos(Math.toRadians(t+30)) * Math.cos(rad));
				float p3y1 = (float)(-Math.sin(rad)*0.001f);
				float p3z1 = (float)(0.001f*-Math.sin(Math.toRadians(t+30)) * Math.cos(rad));
				putQuad(scratchBuffer,
						p0x1,p0y1,p0z1,p1x1,p1y1,p1z1,p2x1,p2y1,p2z1,p3x1,p3y1,p3z1);								
			}

		}	
		wakeVboIds[0] = uploadBuffer(scratchBuffer);
		scratchBuffer.limit(0);
		scratchBuffer = null;

		//costruisco object buoyForPrisma

		buoyVboIds[1]=73;
		scratchBuffer = ByteBuffer.allocateDirect(buoyVboIds[1]*3*floatsPerVertexA).order(ByteOrder.nativeOrder()).asFloatBuffer();
		scratchBuffer.position(0);
		float[] colorA = new float[] {0.0f,1.0f,0.0f,1.0f};

		float pp0x = pointEpsilon * (float)Math.cos(Math.toRadians(240));
		float pp0z = -pointEpsilon * (float)Math.sin(Math.toRadians(240));
		float pp1x = pointEpsilon * (float)Math.cos(Math.toRadians(300));
		float pp1z = -pointEpsilon * (float)Math.sin(Math.toRadians(300));

		putColoredTriangle(scratchBuffer,colorA,
				0,0,-pointEpsilon,
				pp0x,0,pp0z,
				pp1x,0,pp1z);

		for (int k=0;k<360;k+=10){
			putColoredQuad(scratchBuffer,colorA,
					(float)(pointEpsilon*Math.cos(Math.toRadians(k-10))),0,(float)(-pointEpsilon*Math.sin(Math.toRadians(k-10))),
					(float)(pointEpsilon*Math.cos(Math.toRadians(k))),0,(float)(-pointEpsilon*Math.sin(Math.toRadians(k))),
					(float)(0.021f*Math.cos(Math.toRadians(k))),0,(float)(-0.021f*Math.sin(Math.toRadians(k))),
					(float)(0.021f*Math.cos(Math.toRadians(k-10))),0,(float)(-0.021f*Math.sin(Math.toRadians(k-10))));
		}

		buoyVboIds[0] = uploadBuffer(scratchBuffer);
		scratchBuffer.limit(0);
		scratchBuffer = null;

		//costruisco object flagVboIds (anello)

		buildCylinder(flagVboIds,0.01f);		

		//costruisco object buoyForChase (anello)

		buildCylinder(chaseBuoyVboIds,0.05f);		

		//costruisco particelle per explosion fuoco

		sparkVboIds[1]=100;
		// Each particle is 4 floats: a_Speed XYZ and a_Delay. The fire cloud has 100 particles
		// with X and Z speeds in [-1, 1), Y 0.01 and delays from 0.0 to 9.9 in steps of 0.1; the
		// fire shader wraps time mod 10.
		float[] dA=new float[4];

		scratchBuffer = ByteBuffer.allocateDirect(dA.length*4*sparkVboIds[1]).order(ByteOrder.nativeOrder()).asFloatBuffer();
		scratchBuffer.position(0);
		for (int i=0; i<sparkVboIds[1];i++){                            
			dA[0] = (float)((Math.random() - 0.5)*2);
			dA[1] = 0.01f;
			dA[2] = (float)((Math.random() - 0.5)*2);
			dA[3] = 0.1f*i;
			scratchBuffer.put(dA);  	
		}
		sparkVboIds[0] = uploadBuffer(scratchBuffer);
		scratchBuffer.limit(0);
		scratchBuffer = null;

		//costruisco particelle per explosion DC

		smokeVboIds[1]=50;

		// The depth-charge cloud has 50 particles, each speed component in [-0.0025, 0.0025), with
		// delays from 0 to 0.245 in steps of 0.005.
		scratchBuffer = ByteBuffer.allocateDirect(dA.length*4*smokeVboIds[1]).order(ByteOrder.nativeOrder()).asFloatBuffer();
		scratchBuffer.position(0);
		for (int i=0; i<smokeVboIds[1];i++){                            
			dA[0] = (float)((Math.random() - 0.5)*0.005f);
			dA[1] = (float)((Math.random() - 0.5)*0.005f);
			dA[2] = (float)((Math.random() - 0.5)*0.005f);
			dA[3] = 0.005f*i;
			scratchBuffer.put(dA);  	
		}
		smokeVboIds[0] = uploadBuffer(scratchBuffer);
		scratchBuffer.limit(0);
		scratchBuffer = null;

		//costruisco particelle per explosion torpedo

		splashVboIds[1]=50;
		// The torpedo cloud has X and Z in [-0.01, 0.01) and Y from (random-0.1)×0.02, in [-0.002,
		// 0.018), so about nine in ten particles rise; delays match the depth-charge cloud.
		scratchBuffer = ByteBuffer.allocateDirect(dA.length*4*splashVboIds[1]).order(ByteOrder.nativeOrder()).asFloatBuffer();
		scratchBuffer.position(0);
		for (int i=0; i<splashVboIds[1];i++){                            
			dA[0] = (float)((Math.random() - 0.5)*0.02f);
			dA[1] = (float)((Math.random() - 0.1f)*0.02f);
			dA[2] = (float)((Math.random() - 0.5)*0.02f);
			dA[3] = 0.005f*i;
			scratchBuffer.put(dA);  	
		}
		splashVboIds[0] = uploadBuffer(scratchBuffer);
		scratchBuffer.limit(0);
		scratchBuffer = null;

	    //costruisco indici terreno (una volta sola)
	    
 		short[] indices = new short[20398];
 		// For each of 100 rows z, 101 pairs (row z, row z+1) give 202 indices; every row after the
 		// first opens with a repeated index and every row but the last closes with one. That adds
 		// 99 + 99 degenerate joins: 100 × 202 + 198 = 20398, with the largest index 10200 fitting
 		// in a short.
 		int j=0;
 		for (int z=0;z<100;z++){
 
 			// indice ripetuto per collegare le strisce
 			if (z>0){
 				indices[j] = (short) (z*(100+1));
 				j++;
 			}
 			
			for (int x=0;x<=100;x++) {
  				indices[j] = (short) (z*(100+1)+x);
 				j++;
 				indices[j] = (short) ((z+1)*(100+1)+x);
 				j++;
 			}
			
			if (z<100-1){
	 			indices[j] = (short) ((z+1)*(100+1)+100);
 				j++;
 			}
		
		}

 		terrainIndexCount = indices.length;

 		// The indices are copied into a native-order direct buffer and uploaded once as a static
 		// element buffer shared by all 100 tiles.
 		ShortBuffer dst = ByteBuffer.allocateDirect(indices.length * 2)
 				.order(ByteOrder.nativeOrder()).asShortBuffer();
 		dst.put(indices).position(0);
 		dst.position(0);
 		int[] handles = new int[1];
 		GLES20.glGenBuffers(1,handles,0);					
 		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,handles[0]);
 		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER,dst.capacity() * 2,dst,GLES20.GL_STATIC_DRAW);
 		GLES20.glBindBuffer (GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
 		terrainIboId = handles[0];
 		dst.limit(0);
 		
		//carico modelli 3d
 		
 		loadModelFiles(0,0);
 		// Sixteen calls in all cover units (0,0–1), (1–2,0–4), (3,0–1), (4,0) and (5,0); parts
 		// already uploaded are skipped inside loadModelFiles.
 		loadModelFiles(0,1);

	    for (int m=1;m<=2;m++){
	    	for (int n=0;n<5;n++){
	    		loadModelFiles(m,n);
	    	}			
	    }

 		loadModelFiles(3,0);
 		loadModelFiles(3,1);
 		loadModelFiles(4,0);
 		loadModelFiles(5,0);

	    //impostazioni generali GL
		
		GLES20.glEnable(GLES20.GL_CULL_FACE); // Use culling
		// Back faces are culled and depth testing is on by default for every pass; the one pass
		// that disables depth testing turns it back on.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST); // Enable depth testing		
		GLES20.glHint(3152,GLES20.GL_NICEST);

		// Reads the red, green, blue, alpha, depth and stencil bit sizes and logs them as one
		// comma-separated line.
		int [] params = new int[6];
		String glparam = "Using this GL Config : ";

		GLES20.glGetIntegerv(GLES20.GL_RED_BITS,params,0);
		GLES20.glGetIntegerv(GLES20.GL_GREEN_BITS,params,1);
		GLES20.glGetIntegerv(GLES20.GL_BLUE_BITS,params,2);
		GLES20.glGetIntegerv(GLES20.GL_ALPHA_BITS,params,3);
		GLES20.glGetIntegerv(GLES20.GL_DEPTH_BITS,params,4);
		GLES20.glGetIntegerv(GLES20.GL_STENCIL_BITS,params,5);
		
		for (int i=0;i<5;i++){
			glparam = glparam + Integer.toString(params[i]) + ", ";	
		}
		
		glparam = glparam + Integer.toString(params[5]);
		
		MainActivity.appStorage.writeLog(glparam+"\n");
		MainActivity.logMessage(true,"e",glparam);

		//Set the view matrix. This matrix can be said to represent the camera position.
		Matrix.setLookAtM(viewMatrix, 0,				
				1f,viewNearZ,2f,
				1f,0f,-5f, 
				0f,1.0f,0.0f);
		
		// The view matrix seeded above, with the eye at (1, 0.001, 2) looking toward (1, 0, -5),
		// holds only until the first drawn frame rebuilds it.
		MainActivity.logMessage(false,"e","GL: onSurfaceCreated() : start (create programs)");
		
		//AAA per aircraft
		String glVertex1 = "#version 100 \nuniform mat4 u_MVPMatrix;\t \nuniform mat4 u_MVMatrix;\t \nuniform float u_AmbientLightValue;\t \nattribute vec4 a_Position;\t\t\nattribute vec4 a_Color;\t\t\t\nattribute vec3 a_Normal;\t\t\nvarying float v_AmbientLightValue;\t \nvarying vec3 v_Position;\t\t\t\nvarying vec4 v_Color;\t\t\t\t\nvarying vec3 v_Normal;\t\t\t\nvoid main()\t\n{\t\t\t\t\t\t\t\n\tv_Position = vec3(u_MVMatrix * a_Position);\t\t\n\tv_Color = a_Color;\t\t\n\tv_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));\t\n\tv_AmbientLightValue = u_AmbientLightValue;\t\t\n   gl_Position = u_MVPMatrix * a_Position;\t\t\n}                                                                     \n";

		String glFragment1 = "#version 100 \nprecision mediump float;\t\nuniform vec3 u_LightPos;\t\t \nvarying float v_AmbientLightValue;\t \nvarying vec3 v_Position;\t\t\t\nvarying vec4 v_Color;\t\t\t\t\nvarying vec3 v_Normal;\t\t\t\nvoid main()\t\n{\t\n\tfloat distance = length(u_LightPos - v_Position);\t\t\n\tvec3 lightVector = normalize(u_LightPos - v_Position);\t\t\n   float diffuse = clamp(dot(v_Normal, lightVector), 0.5, 1.0);       \n   diffuse = diffuse * v_AmbientLightValue;       \n   gl_FragColor = v_Color * diffuse;\t\n}                              \n";

		// The lit vertex shader moves the position and normal into eye space with u_MVMatrix; the
		// fragment shader clamps the diffuse term to [0.5, 1.0] and scales it by the ambient
		// value, so a dot of 0.2 with ambient 0.8 gives 0.4.
		final String[] attributes = { "a_Position", "a_Color", "a_Normal" };
		int nvertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER,glVertex1);
		int nfragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER,glFragment1);			
		litProgram = createProgram(nvertexShaderHandle,nfragmentShaderHandle,attributes);

		//AAA per terreno

		glVertex1 = "#version 100 \nuniform mat4 u_MVPMatrix;      \nuniform float u_AmbientLightValue;       \nattribute vec4 a_Position;     \nvarying vec4 v_Color;          \nvarying vec2 v_TexCoordinate;\t\nvoid main()                    \n{                              \n\tvec4 color = vec4(0.47, 0.49, 0.22, 1.0);\t\t\n   v_Color = color * u_AmbientLightValue;          \n\t\tv_TexCoordinate.x = mod(a_Position.x, 2.0);\t\t\n\t\tv_TexCoordinate.y = mod(a_Position.z, 2.0);\t\t\n   gl_Position = u_MVPMatrix   \n               * a_Position;   \n}                              \n";

		glFragment1 = "#version 100 \nprecision mediump float;       \nvarying vec4 v_Color;          \nvarying vec2 v_TexCoordinate;\t\nuniform sampler2D s_texture;\t\t\t\t\t\nvoid main()                    \n{                              \n   gl_FragColor = v_Color * texture2D(s_texture, v_TexCoordinate);\t\t\n}                              \n";

		// The terrain colour is a constant olive times the ambient value, times the texture
		// sampled at (x mod 2, z mod 2).
		final String[] attributes3 = { "a_Position"};			
		int vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER,glVertex1);
		int fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER,glFragment1);			
		terrainProgram = createProgram(vertexShaderHandle,fragmentShaderHandle,attributes3);

		//AAA per fuoco explosion

		glVertex1 = "#version 100 \nattribute vec3 a_Speed;\t\t\t\t\t\t\t\t\nattribute float a_Delay;\t\t\t\t\t\t\t\t\nuniform mat4 u_MVPMatrix;\t\t\t\t\t\nuniform float u_Age;\t\t\t\t\t\t\t\t\t\t\nuniform float u_Dist;\t\t\t\t\t\t\t\t\t\t\nvarying vec4 v_Color;\t\t\t\t\t\t\t\t\t\nvoid main()\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\nvec3 newPos;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\nif( u_Age > a_Delay)\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tfloat time = u_Age - a_Delay;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\ttime = mod(time, 10.0);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tvec3 maxOriz = abs(a_Speed) * 0.01;\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tvec3 parB = maxOriz * a_Speed;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tmaxOriz = maxOriz * sign(a_Speed);\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tvec3 slopeOriz = abs(a_Speed);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tnewPos = time + slopeOriz;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tnewPos = parB / newPos;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tnewPos = maxOriz - newPos;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tnewPos = newPos * (1.0 + (time / 50.0));\t\t\t\t\t\t\t\t\t\t\t\n\tnewPos.y = a_Speed.y * time;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tfloat color_rate = max((time / 0.25), 1.0);\t\t\t\t\t\t\t\t\t\t\t\n\tfloat alpha_rate = max(time, 1.0);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tv_Color = vec4(1.0, 0.5, 0.25, 1.0) / color_rate;\t\t\t\t\t\t\t\t\n\tv_Color.a = 1.0 / alpha_rate;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tgl_PointSize = 50.0 / u_Dist;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n} else {\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tnewPos = vec3(0.0, 0.0, 0.0);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tgl_PointSize = 0.0;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tv_Color = vec4(1.0, 0.1, 0.1, 1.0);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ngl_Position.xyz = newPos;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ngl_Position.w = 1.0;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ngl_Position = u_MVPMatrix * gl_Position;\t\t\t\t\t\t\t\t\t\t\t\n}                                                                    \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";

		glFragment1 = "#version 100 \nprecision mediump float;\t\t\t\t\t\t\t\t\nvarying vec4 v_Color;\t\t\t\t\t\t\t\t\t\t\nuniform sampler2D s_texture;\t\t\t\t\t\nvoid main()\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tvec4 texture = texture2D(s_texture, gl_PointCoord);\t\t\t\t\t\n\tif(texture.a < 0.5) discard;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n   gl_FragColor = vec4(texture.r, texture.r, texture.r, texture.a) * v_Color;\t\t\n}                              \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";

		// In the fire shader, particles not yet past their delay get point size 0. After it, time
		// = (age-delay) mod 10, Y rises as speed.y×time, colour is divided by max(time/0.25, 1),
		// alpha is 1/max(time, 1) and the size is 50/u_Dist; fragments with texture alpha below
		// 0.5 are discarded.
		final String[] attributes2 = { "a_Speed", "a_Delay"};

		vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER,glVertex1);
		fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER,glFragment1);			
		fireProgram = createProgram(vertexShaderHandle,fragmentShaderHandle,attributes2);
		
		//AAA per fuoco explosionDC

		glVertex1 = "#version 100 \nattribute vec3 a_Speed;\t\t\t\t\t\t\t\t\nattribute float a_Delay;\t\t\t\t\t\t\t\t\nuniform mat4 u_MVPMatrix;\t\t\t\t\t\nuniform float u_Age;\t\t\t\t\t\t\t\t\t\t\nuniform float u_Dist;\t\t\t\t\t\t\t\t\t\t\nvarying vec4 v_Color;\t\t\t\t\t\t\t\t\t\nvoid main()\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\nvec3 newPos;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\nif( u_Age > a_Delay)\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tfloat time = u_Age - a_Delay;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tnewPos = time * a_Speed;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tfloat color_rate = max((time / 0.125), 1.0);\t\t\t\t\t\t\t\t\t\t\t\n\tfloat alpha_rate = max(time, 1.0);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tv_Color = vec4(1.0, 0.75, 0.5, 1.0) / color_rate;\t\t\t\t\t\t\t\t\n\tv_Color.a = 1.0 / alpha_rate;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tgl_PointSize = 25.0 * sin(time + 0.14) / u_Dist;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n} else {\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tnewPos = vec3(0.0, 0.0, 0.0);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tgl_PointSize = 0.0;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tv_Color = vec4(1.0, 0.1, 0.1, 1.0);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ngl_Position.xyz = newPos;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ngl_Position.w = 1.0;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ngl_Position = u_MVPMatrix * gl_Position;\t\t\t\t\t\t\t\t\t\t\t\n}                                                                    \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";

		glFragment1 = "#version 100 \nprecision mediump float;\t\t\t\t\t\t\t\t\nvarying vec4 v_Color;\t\t\t\t\t\t\t\t\t\t\nuniform sampler2D s_texture;\t\t\t\t\t\nvoid main()\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tvec4 texture = texture2D(s_texture, gl_PointCoord);\t\t\t\t\t\n\tif(texture.a < 0.5) discard;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n   gl_FragColor = vec4(texture.r, texture.r, texture.r, texture.a) * v_Color;\t\t\n}                              \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";

		// The depth-charge shader moves particles in a straight line (time×speed), fades colour
		// from time 0.125 and sizes points 25·sin(time+0.14)/u_Dist; the torpedo program below
		// uses the same sources.
		final String[] attributes2a = { "a_Speed", "a_Delay"};

		vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER,glVertex1);
		fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER,glFragment1);			
		dcProgram = createProgram(vertexShaderHandle,fragmentShaderHandle,attributes2a);

		//AAA per fuoco explosionTorpedo

		glVertex1 = "#version 100 \nattribute vec3 a_Speed;\t\t\t\t\t\t\t\t\nattribute float a_Delay;\t\t\t\t\t\t\t\t\nuniform mat4 u_MVPMatrix;\t\t\t\t\t\nuniform float u_Age;\t\t\t\t\t\t\t\t\t\t\nuniform float u_Dist;\t\t\t\t\t\t\t\t\t\t\nvarying vec4 v_Color;\t\t\t\t\t\t\t\t\t\nvoid main()\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\nvec3 newPos;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\nif( u_Age > a_Delay)\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tfloat time = u_Age - a_Delay;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tnewPos = time * a_Speed;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tfloat color_rate = max((time / 0.125), 1.0);\t\t\t\t\t\t\t\t\t\t\t\n\tfloat alpha_rate = max(time, 1.0);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tv_Color = vec4(1.0, 0.75, 0.5, 1.0) / color_rate;\t\t\t\t\t\t\t\t\n\tv_Color.a = 1.0 / alpha_rate;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tgl_PointSize = 25.0 * sin(time + 0.14) / u_Dist;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n} else {\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tnewPos = vec3(0.0, 0.0, 0.0);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tgl_PointSize = 0.0;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tv_Color = vec4(1.0, 0.1, 0.1, 1.0);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ngl_Position.xyz = newPos;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ngl_Position.w = 1.0;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ngl_Position = u_MVPMatrix * gl_Position;\t\t\t\t\t\t\t\t\t\t\t\n}                                                                    \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";

		glFragment1 = "#version 100 \nprecision mediump float;\t\t\t\t\t\t\t\t\nvarying vec4 v_Color;\t\t\t\t\t\t\t\t\t\t\nuniform sampler2D s_texture;\t\t\t\t\t\nvoid main()\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n{\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n\tvec4 texture = texture2D(s_texture, gl_PointCoord);\t\t\t\t\t\n\tif(texture.a < 0.5) discard;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n   gl_FragColor = vec4(texture.r, texture.r, texture.r, texture.a) * v_Color;\t\t\n}                              \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";

		final String[] attributes2b = { "a_Speed", "a_Delay"};

		vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER,glVertex1);
		fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER,glFragment1);			
		torpedoProgram = createProgram(vertexShaderHandle,fragmentShaderHandle,attributes2b);

		//AA axis orientation

		glVertex1 = "#version 100 \nuniform mat4 u_MVPMatrix;      \nattribute vec4 a_Position;     \nvoid main()                    \n{                              \n   gl_Position = u_MVPMatrix   \n               * a_Position;   \n   gl_PointSize = 25.0;         \n}                              \n";

		glFragment1 = "#version 100 \nprecision mediump float;       \nvoid main()                    \n{                              \n   gl_FragColor = vec4(1.0,    \n   1.0, 1.0, 1.0);             \n}                              \n";

		// Draws a fixed 25-pixel white point at the transformed position.
		final String[] attributes4 = { "a_Position" };

		vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER,glVertex1);
		fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER,glFragment1);			
		pointProgram = createProgram(vertexShaderHandle,fragmentShaderHandle,attributes4);

		//A per shipVboIds - waterVboIds - sunVboIds - vari

		glVertex1 = "#version 100 \nprecision highp float;       \nuniform highp mat4 u_MVPMatrix;      \nuniform float u_AmbientLightValue;       \nattribute highp vec4 a_Position;     \nattribute vec4 a_Color;        \nvarying vec4 v_Color;          \nvoid main()                    \n{                              \n   v_Color = a_Color * u_AmbientLightValue;          \n   gl_Position = u_MVPMatrix   \n               * a_Position;   \n}                              \n";

		glFragment1 = "#version 100 \n#ifdef GL_FRAGMENT_PRECISION_HIGH\t\t\nprecision highp float;\t\t\t\t\n#else\t\t\t\t\t\t\t\t\t\t\t\t\t\t\nprecision mediump float;       \n#endif\t\t\t\t\t\t\t\t\t\t\t\t\t\nvarying vec4 v_Color;          \nvoid main()                    \n{                              \n   gl_FragColor = v_Color;     \n}                              \n";

		// Output colour is a_Color times u_AmbientLightValue, using highp in the fragment stage
		// where the device supports it.
		final String[] attributes5 = { "a_Position", "a_Color"};

		vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER,glVertex1);
		fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER,glFragment1);			
		colorProgram = createProgram(vertexShaderHandle,fragmentShaderHandle,attributes5);

		//AA per wake - buoyEasy - flag

		glVertex1 = "#version 100 \nuniform mat4 u_MVPMatrix;      \nuniform vec4 u_Color;        \nattribute vec4 a_Position;     \nvarying vec4 v_Color;          \nvoid main()                    \n{                              \n   v_Color = u_Color;          \n   gl_Position = u_MVPMatrix   \n               * a_Position;   \n}                              \n";

		glFragment1 = "#version 100 \nprecision mediump float;       \nvarying vec4 v_Color;          \nvoid main()                    \n{                              \n   gl_FragColor = v_Color;     \n}                              \n";

		// The single colour comes from the u_Color uniform rather than a vertex attribute, which
		// is why drawShipSegment and the rings set it with glUniform4f.
		final String[] attributes6 = { "a_Position" };

		vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER,glVertex1);
		fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER,glFragment1);			
		flatProgram = createProgram(vertexShaderHandle,fragmentShaderHandle,attributes6);
		
		MainActivity.logMessage(false,"e","GL: onSurfaceCreated() : end");

	}

}
