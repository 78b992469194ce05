/*
 * Runs a camera barcode scanner screen that forwards decoded text to a native library and keeps a
 * list of scanned codes. The camera opens once the preview surface exists, through openCamera from
 * surfaceCreated or onResume, and the CaptureHandler it creates delivers each result to
 * handleDecodeResult. That method either sends link: and login: codes through sqs_send_barcode or
 * adds the text to barcodeAdapter. Static flags such as scanEnabled, resultHandled, autoSend and
 * hostName are shared with listener and scan classes. The host name is restored in onCreate,
 * resent at startup and saved after each successful link or login send, while the flags and list
 * are written to preferences in onDestroy.
 */
package allador.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.Result;
import camera.CameraManager;
import app.scan.CaptureHandler;
import app.scan.InactivityTimer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import view.ViewfinderView;

public class AllaDorLinkActivityActivity extends Activity implements SurfaceHolder.Callback{

	/**
	 * The mode flags are static so other classes can read them through the static getters without
	 * an activity reference, and their values outlive a single activity instance in the same
	 * process.
	 */
	private static boolean twoDMode = false;
	private static boolean smallMode = false;
	static boolean autoFocus = false;
	private static boolean continuousScan = true;
	static boolean autoSend = false;
	private static boolean scanEnabled = true;
	/**
	 * Holds the text after the link: or login: prefix of the last successful send, or the value
	 * restored in onCreate.
	 */
	static String hostName = "";	
	/**
	 * Read from TelephonyManager in onCreate and passed with every native send, including shake
	 * messages.
	 */
	static String simSerial = "";
	/**
	 * Cleared after every decode; only resetDecodeState sets it back.
	 */
	static boolean resultHandled = true;

    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private TelephonyManager telephony;
    private SensorManager sensorManager;
    /**
     * Registered in onResume and unregistered in onPause, so shake sends happen only while the
     * screen is in the foreground.
     */
    private final SensorListener shakeListener = new ShakeListener(this);
    
	/**
	 * Attached to beepPlayer when onResume builds it.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener =
	    new RewindOnCompletionListener(this);
	 /**
	  * Holds scanned codes when autoSend is off; saved to preferences as K0 to K(n-1) in onDestroy
	  * and read back in onCreate.
	  */
	 BarcodeListAdapter barcodeAdapter;
	 ListView barcodeList;
	private ViewfinderView viewfinder;
	/**
	 * Created lazily in openCamera and quit and discarded in onPause, so every resume gets a fresh
	 * one.
	 */
	CaptureHandler decodeHandler;

	static{
		// Supplies sqs_send_barcode and addHostName; loading it in the static initializer binds
		// the native methods before any instance runs.
		System.loadLibrary("sqs_phone_link");
	}
	
	/**
	 * decodeFormats and characterSet are both set to null in onResume, so this class never narrows
	 * the formats or character set passed on to CaptureHandler.
	 */
	private Vector decodeFormats;
	private String characterSet;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether onResume opens the
	 * camera at once or waits for the callback.
	 */
	private boolean surfaceReady;
	TextView resultText, statusText, stateText;
	private TextView titleText;
	private ToggleButton focusToggle = null, continueToggle = null;
	ToggleButton autoFocusToggle = null;
	private ToggleButton sendToggle = null;
	ToggleButton autoSendToggle = null;
	private Button focusButton, sendButton, clearButton, sendBButton, exitButton;
	private Handler handler = null;
	/**
	 * Posted 1500 ms after each decode when continuousScan is set.
	 */
	private Runnable resumeScanTask = null;    
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor = null;
	/**
	 * Index into barcodeAdapter used by sendSelectedBarcode; -1 means nothing is selected.
	 */
	int selectedIndex = 0;
	private int barcodeCounter = 0;

    /**
     * Points at the data directory first, and onCreate then repoints it to the ini file inside
     * that directory.
     */
    private String iniPath="";  // hostname 保存在 /AllaDor/allador.ini
    private String hostPath ="";
    /**
     * Directory passed to the native addHostName after each host name is saved.
     */
    private String baseDir = "";
	
	/**
	 * 0 when the launching intent's runtype extra equals link, otherwise 1, including when the
	 * extra is absent.
	 */
	private int runType = 0;

	/**
	 * Opens the camera on the given surface and starts decoding; if opening throws an IOException
	 * or RuntimeException it returns without creating decodeHandler, so no decoding runs until a
	 * later resume or surface callback.
	 */
	private void openCamera(SurfaceHolder surfaceHolder) {
		CameraManager.init(this);
		try {
			CameraManager.get().open(surfaceHolder);
		}catch(IOException ioe) {
			return;
		}catch (RuntimeException e) {
			return;
		}
		// An existing handler is kept so a second open does not start a second decoder.
		if(decodeHandler == null) {
			decodeHandler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	public static boolean isTwoDMode() {
		return twoDMode;
	}

	public static boolean isSmallMode() {
		return smallMode;
	}

	public static boolean isAutoFocus() {
		return autoFocus;
	}
	
	public static boolean isScanEnabled() {
		return scanEnabled;
	}
	
	public static void pauseScanning() {
		// Scanning stays off until resetDecodeState or the next onResume sets scanEnabled again.
		scanEnabled = false;
	}

	// The last result is handled: lets scanning run again.
	public static void resetDecodeState() {
		resultHandled = true;
		scanEnabled = true;
	}
	
	public final ViewfinderView getViewfinder() {
	    return viewfinder;
	}
	
	/**
	 * Restarts the inactivity countdown, shows the captured frame, beeps and vibrates per the
	 * flags set in onResume, then routes the text by autoSend.
	 */
	public final void handleDecodeResult(Result rawResult, Bitmap barcode) {
	    inactivityTimer.resetTimer();
	    viewfinder.setResultBitmap(barcode);
	    if (playBeep && beepPlayer != null) {
	      beepPlayer.start();
	    }
	    if (vibrate) {
	      Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	      vibrator.vibrate(200L);
	    }
	    
		resultText.setText(rawResult.getBarcodeFormat().toString() +":"+rawResult.getText());

		// With autoSend on, only link: and login: codes are sent; any other code shows a red
		// message and is not added to the list.
		if( autoSend) {
			String newtext = rawResult.getText();
			if(newtext.startsWith("link:") || newtext.startsWith("login:") ) {
				String barcodedir = Environment.getExternalStorageDirectory() + "/AllaDorBarcode";			
				// The native call returns a status string; any value starting with SUCCESS counts
				// as success, and anything else is shown in red as the error text.
				String result = this.sqs_send_barcode(barcodedir,newtext, simSerial);
				if(result.startsWith("SUCCESS")) {
					statusText.setText("SUCCESS");
					statusText.setTextColor(Color.GREEN);
					if(newtext.startsWith("link:") || newtext.startsWith("login:") ) {
						stateText.setText(newtext + " " + "SUCCESS");
						stateText.setTextColor(Color.GREEN);
						if(newtext.startsWith("link:")) {
							// substring(5) drops the five-character link: prefix, so link:PC01
							// stores PC01; the login: branch drops six characters the same way.
							AllaDorLinkActivityActivity.hostName = newtext.substring(5);
							saveHostName();
						}else if(newtext.startsWith("login:")) {
							AllaDorLinkActivityActivity.hostName = newtext.substring(6);
							saveHostName();
						}

					}
				}else{
					statusText.setText(result);
					statusText.setTextColor(Color.RED);
				}
			} else {
				statusText.setText("请扫描计算机桌面上的连接条码!");
				statusText.setTextColor(Color.RED);
			}
		} else {
			barcodeAdapter.addBarcode(rawResult.getText());		
		}	
		
		// Marks the result as pending until resetDecodeState is called.
		resultHandled = false;
		if( continuousScan ) {
			// Scanning resumes after 1.5 seconds through RestartPreviewTask; with continuousScan
			// off nothing in this class restarts it.
			handler.postDelayed(resumeScanTask, 1500);
		}
	}

	/**
	 * Takes a temporary directory, the code text and the SIM serial, and returns a status string
	 * that callers test for a SUCCESS prefix.
	 */
	public native String sqs_send_barcode(String temp_dir, String barcode, String simSerial);
		
	/**
	 * Called with baseDir after each saved host name; its int result is not read.
	 */
	public native int addHostName(String location,String hostName);
	
	public final Handler getDecodeHandler() {
		return decodeHandler;
	}

	public final void refreshViewfinder() {
		viewfinder.clearResultBitmap();
	}
	
	/**
	 * Returns 0 on success, and -1 when nothing is selected, the list is empty or the send fails;
	 * a successful link or login send also updates and saves hostName.
	 */
	public final int sendSelectedBarcode() {
		int returnValue;
		if(selectedIndex == -1 || barcodeAdapter.getCount() == 0) {
			statusText.setText("No barcode!");
			statusText.setTextColor(Color.RED);
			returnValue = -1;
		} else {
			// String.valueOf turns the adapter's Object item into the text to send.
			String newtext = String.valueOf(barcodeAdapter.getItem(selectedIndex));
			String barcodedir = Environment.getExternalStorageDirectory() + "/AllaDorBarcode";
			String result = sqs_send_barcode(barcodedir,newtext, simSerial);

			if(result.startsWith("SUCCESS")) {
				statusText.setText(newtext +" "+"SUCCESS");
				statusText.setTextColor(Color.GREEN);
				if(newtext.startsWith("link:") || newtext.startsWith("login:") ) {
					stateText.setText(newtext + " " + "SUCCESS");
					stateText.setTextColor(Color.GREEN);
					if(newtext.startsWith("link:")) {
						AllaDorLinkActivityActivity.hostName = newtext.substring(5);
						saveHostName();
					}else if(newtext.startsWith("login:")) {
						AllaDorLinkActivityActivity.hostName = newtext.substring(6);
						saveHostName();
					}
				}
				returnValue = 0;
			} else {
				statusText.setText(result);
				statusText.setTextColor(Color.RED);
				returnValue = -1;
			}
		}
		
	    return returnValue;
	}
	// 保存HostName
    public final void saveHostName() {
        FileOutputStream fos = null;

    	// Properties.store writes to a freshly truncated stream, so after a save the ini file
    	// holds only the hostname key.
    	Properties props = new Properties();
    	try{
    	fos = new FileOutputStream(iniPath);
    	props.setProperty("hostname", hostName);
    	props.store(fos, "set");
    	fos.close();
    	}catch(IOException e ){
    	// A write failure is only printed, and the broadcast and native call below still run with
    	// the new name.
    	e.printStackTrace();	
	    }
    	// Other components receive the new host name through this broadcast, with Type HOSTNAME
    	// and the name in Value.
    	Intent intent = new Intent("AllaDorMSG");
		intent.putExtra("Type", "HOSTNAME");
		intent.putExtra("Value", AllaDorLinkActivityActivity.hostName);
		sendBroadcast(intent);
		addHostName(baseDir, AllaDorLinkActivityActivity.hostName);
	}	
	
	
	/**
	 * Sets up storage paths, restores the host name and saved codes, wires the UI and then tries
	 * at once to reconnect to the saved host.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.main);

		prefs = getSharedPreferences("Set", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// The directory is created before iniPath is repointed to the file inside it, so the later
		// ini write has a parent.
		iniPath=Environment.getExternalStorageDirectory()+"/AllaDor";
		File iniFile = new File(iniPath);
		if(!iniFile.exists()) {//如果文件夹不存在
			iniFile.mkdirs();
		}
		
        baseDir = Environment.getExternalStorageDirectory()+"/AllaDor";
		iniPath = Environment.getExternalStorageDirectory()+"/AllaDor/allador.ini";
		hostPath = Environment.getExternalStorageDirectory()+"/AllaDor/host.txt";
		
		// Creates an empty host.txt when it is absent; a creation error is only printed.
		File file=new File(hostPath);
		if(!file.exists()) {
	        try {  
	            file.createNewFile();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }
		}
		// The ini file takes priority; the HostName preference is used only when the ini gives
		// null or an empty value.
		String host=PropertyFileReader.readProperty(iniPath, "hostname");
		String tmp = "";
		if (host == null) {
			tmp = "";
		}else{
			tmp = host;
		}
		hostName = tmp;
		if (hostName.length() == 0) {
			hostName = prefs.getString("HostName", "");
		}
		
		
		Intent lastIntent = getIntent();
	    String runTypeString = lastIntent.getStringExtra("runtype");
	    if(runTypeString!=null && runTypeString.compareTo("link")==0) {
	    	runType = 0;		
	    }else{
	    	runType = 1;
	    }
		
		telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		CameraManager.init(getApplication());
	    sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);   
		viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
		resultText = (TextView) findViewById(R.id.txtResult);
		stateText = (TextView) findViewById(R.id.txtState);
		statusText = (TextView) findViewById(R.id.txtMessage);		
		titleText = (TextView) findViewById(R.id.txtBottomTitle);
		surfaceReady = false;
        inactivityTimer = new InactivityTimer(this);
        // The flags saved by onDestroy are not read back here, so these values apply on every
        // start.
        continuousScan = true;
        autoFocus = true;
        autoSend = true;
        simSerial = telephony.getSimSerialNumber();
        
        titleText.setText("SQSamples样品管理系统(PC端) 下载网址：www.download-site.example");
        titleText.setTextColor(Color.GREEN);
        stateText.setText("扫描计算机上SQSamples显示的2D连接标签，连接到计算机.");
        stateText.setTextColor(Color.GREEN);
        
	    handler = new Handler();	// 用于发送消息.
	    // Posting this task through handler resumes scanning after a decode.
	    resumeScanTask = new RestartPreviewTask(this);
	    barcodeList = (ListView) findViewById(R.id.lvListViewBarcode);
	    barcodeAdapter = new BarcodeListAdapter(this, this);
	    barcodeList.setAdapter(barcodeAdapter);
	    barcodeList.setOnItemClickListener(new ItemClickListener(this));
	    autoSendToggle = (ToggleButton) findViewById(R.id.buttonAutoSend);
	    autoSendToggle.setChecked(autoSend);
	    autoSendToggle.setOnCheckedChangeListener(new ToggleStateListener(this));
	    autoFocusToggle = (ToggleButton) findViewById(R.id.buttonAutoFocus);
	    autoFocusToggle.setChecked(autoFocus);
	    autoFocusToggle.setOnCheckedChangeListener(new AutoFocusToggleListener(this));
	    focusButton = (Button) findViewById(R.id.buttonFocus);
	    focusButton.setOnClickListener(new AutoFocusClickListener(this));
	    exitButton = (Button) findViewById(R.id.exit);
	    exitButton.setOnClickListener(new ExitClickListener(this));
	    sendBButton = (Button) findViewById(R.id.buttonSendB);
	    sendBButton.setOnClickListener(new NextBarcodeClickListener(this));
	    sendButton = (Button) findViewById(R.id.buttonSend);
	    sendButton.setOnClickListener(new SendBarcodesListener(this));
	    clearButton = (Button) findViewById(R.id.buttonClear);
	    clearButton.setOnClickListener(new ConfirmClickListener(this));

	    int i = 0;
	    // Rebuilds the list from barcodeCount and the keys K0, K1 and so on; a missing key yields
	    // the placeholder ------.
	    int barcodeCount = prefs.getInt("barcodeCount", 0);
	    	    
	    for (i = 0; i < barcodeCount; ++i) {
	      String keyName = String.format("K%d", i);
	      String barcodeText = prefs.getString(keyName, "------");
	      barcodeAdapter.addBarcode(barcodeText);
	    }
	    
	    // 此处对link parse 结果进行处理.
	    if(hostName.length() != 0) {
	  	  // Reconnects by sending link: plus the saved host, so host PC01 sends link:PC01; success
	  	  // only updates the labels and does not call saveHostName again.
	  	  String newtext = "link:" + hostName;
	  	  resultText.setText(newtext);
	      String barcodedir = Environment.getExternalStorageDirectory() + "/AllaDorBarcode";
		  String result = this.sqs_send_barcode(barcodedir,newtext,simSerial);
		  if(result.startsWith("SUCCESS")) {
			statusText.setText("SUCCESS");
			statusText.setTextColor(Color.GREEN);
			if(newtext.startsWith("link:") || newtext.startsWith("login:")) {
				newtext += " " + "SUCCESS";
				stateText.setText(newtext);
				stateText.setTextColor(Color.GREEN);
			}
          } else {
	        statusText.setText(result);
	        statusText.setTextColor(Color.RED);
	      }
	    }
	    
	}

	/**
	 * Saves the flags, host name and each list entry with its count in one commit; the count must
	 * match the K keys so onCreate reads the entries back in order.
	 */
	protected void onDestroy() {
		prefsEditor.putBoolean("is2D", twoDMode);
		prefsEditor.putBoolean("isSmall", smallMode);
		prefsEditor.putBoolean("autoF", autoFocus);
		prefsEditor.putBoolean("continue", continuousScan );
		prefsEditor.putBoolean("autoSend", autoSend );
		prefsEditor.putString("HostName", hostName );
		int barcodeCount = barcodeAdapter.getCount();
		prefsEditor.putInt("barcodeCount", barcodeCount);
		for( int i = 0; i < barcodeCount; ++i ) {
			selectedIndex = i;
			String barcodeText = String.valueOf(barcodeAdapter.getItem(selectedIndex));
			String keyName = String.format("K%d",i);
			prefsEditor.putString(keyName, barcodeText);
		}
		prefsEditor.commit();
	    inactivityTimer.stop();
	    super.onDestroy();
	}

	/**
	 * Reverses onResume: stops shake detection, quits the decoder and closes the camera, and
	 * clears decodeHandler so openCamera builds a new one.
	 */
	protected void onPause() {

	    sensorManager.unregisterListener(shakeListener);
	    
		super.onPause();
		if(decodeHandler != null ) {
			decodeHandler.quit();
			decodeHandler = null;
		}
		
		CameraManager.get().close();
	}

	/**
	 * Opens the camera now if the surface already exists, otherwise registers for surfaceCreated;
	 * then re-reads the ringer mode to decide whether to beep.
	 */
	protected void onResume() {
	    sensorManager.registerListener(shakeListener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_UI);
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if(surfaceReady) {
			openCamera(surfaceHolder);
		}else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

	    decodeFormats = null;
	    characterSet = null;

	    playBeep = true;
	    AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
	    // Any ringer mode other than normal, such as silent or vibrate, turns the beep off until
	    // the next resume.
	    if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
	      playBeep = false;
	    }
	    // The player is built once and kept across resumes; if loading the sound fails it is
	    // dropped and handleDecodeResult skips the beep.
	    if (playBeep && beepPlayer == null) {
	      setVolumeControlStream(AudioManager.STREAM_MUSIC);
	      beepPlayer = new MediaPlayer();
	      beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	      beepPlayer.setOnCompletionListener(beepCompletionListener);
	      AssetFileDescriptor file = getResources().openRawResourceFd(
	          R.raw.beep);
	      try {
	        beepPlayer.setDataSource(file.getFileDescriptor(),
	            file.getStartOffset(), file.getLength());
	        file.close();
	        beepPlayer.setVolume(0.10f, 0.10f);
	        beepPlayer.prepare();
	      } catch (IOException e) {
	        beepPlayer = null;
	      }
	    }

	    vibrate = true;
		// Every resume turns scanning back on, even if pauseScanning was called before the pause.
		scanEnabled = true;
		}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k) {
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// Opens the camera only on the first creation, since onResume opens it directly whenever
		// surfaceReady is already true.
		if( surfaceReady == false ) {
			surfaceReady = true;
			openCamera(surfaceHolder);
		}
		}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// With this false, the next onResume registers for the surface callback again instead of
		// opening the camera.
		surfaceReady = false;
	}
	
}
