/*
 * Shows a fixed, made-up directory tree as a tappable grid, titled with a path built from the
 * device name passed in the launching intent. The static rootNode tree is never changed. pathStack
 * records which folders the user has entered, and the grid always shows the children of its last
 * element. Tapping a folder pushes it, while tapping the title or pressing back pops it,
 * rebuilding the title and the adapter each time. Tapping a file routes by its type through
 * confirmation dialogs from onCreateDialog to openNode, which starts a viewer activity, and a rate
 * prompt appears after a set number of folder visits.
 */
package pl.dorvavia.bluetoothhacker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Vector;

public class DeviceTree extends KillActivity
{
	// Node types: 0 image, 2 binary, 3 folder, 4 shortcut; others open in the viewer
	private static final TreeItem rootNode = 
	new TreeItem(3, "root", new TreeItem[] 
	{
		new TreeItem(3, "bin", new TreeItem[] 
		{
			new TreeItem(4, "wifihacker.lnk", null, "com.example.wifihackerp"),
			new TreeItem(2, "bunzip2", null),
			new TreeItem(2, "cmp", null),
			new TreeItem(2, "fgrep", null),
			new TreeItem(2, "init", null),
			new TreeItem(2, "init.goldfish.rc", null),
			new TreeItem(2, "ls", null),
			new TreeItem(4, "website.lnk", null, "com.example.websitehacker"),
			new TreeItem(2, "lpm.rc", null),
			new TreeItem(2, "parted.h", null),
			new TreeItem(2, "recovery.rc", null),
			new TreeItem(2, "reboot", null),
			new TreeItem(2, "stat", null),
			new TreeItem(2, "strings", null),
			new TreeItem(2, "ueventd.rc", null),
			new TreeItem(2, "tee", null)			
		}),	
		new TreeItem(3, "cache", new TreeItem[] 
		{
			new TreeItem(3, "fota", new TreeItem[] 
			{
				new TreeItem(1, "debug_info", null),
				new TreeItem(2, "fota.status", null),
				new TreeItem(4, "wifihacker.lnk", null, "com.example.wifihackerp"),
				new TreeItem(1, "update_1205051912.log", null),
				new TreeItem(1, "update_1312050321.log", null)	
			}),
			new TreeItem(3, "lost+found", null),
			new TreeItem(3, "recovery", new TreeItem[] 
			{ 
				new TreeItem(1, "last_install", null),
				new TreeItem(1, "last_log", null) 
			})
		}),	
		new TreeItem(3, "config", null),
		new TreeItem(3, "data", new TreeItem[] 
		{
			new TreeItem(3, "app", new TreeItem[] 
			{
				new TreeItem(2, "wifihacker.apk", null),
				new TreeItem(2, "websitehacker.apk", null),
				new TreeItem(2, "sms-for-free.apk", null),
				new TreeItem(2, "kodzilla.apk", null),
				new TreeItem(2, "apk-1.apk", null)
			}),
			new TreeItem(3, "user", new TreeItem[]
			{ 
				new TreeItem(2,"0", null),
				new TreeItem(2, "passwd", null)
			}),
			new TreeItem(1, "cid_info", null),
			new TreeItem(1, "mac_info", null),
			new TreeItem(1, "psm_info", null),
			new TreeItem(1, "NVM0", null),
			new TreeItem(1, "NVM1", null),
			new TreeItem(1, "NVM4", null),
			new TreeItem(1, "NVM5", null),
			new TreeItem(1, "NVM6", null)
		}),
		new TreeItem(3, "DCIM", new TreeItem[]
		{ 
			new TreeItem(0, "130520_131323.jpeg", null),
			new TreeItem(0, "130520_131305.jpeg", null),
			new TreeItem(0, "130520_131245.jpeg", null),
			new TreeItem(0, "130520_202022.jpeg", null),
			new TreeItem(0, "130520_142003.jpeg", null),
			new TreeItem(0, "130520_132050.jpeg", null),
			new TreeItem(0, "121220_132040.jpeg", null),
			new TreeItem(0, "121120_145650.jpeg", null),
			new TreeItem(0, "121120_135550.jpeg", null),
			new TreeItem(0, "120520_131323.jpeg", null),
			new TreeItem(0, "120520_131305.jpeg", null),
			new TreeItem(0, "120520_131245.jpeg", null),
			new TreeItem(0, "120520_202022.jpeg", null),
			new TreeItem(0, "120220_142003.jpeg", null),
			new TreeItem(0, "110620_132050.jpeg", null),
			new TreeItem(0, "110520_132040.jpeg", null),
			new TreeItem(0, "110202_145650.jpeg", null),
			new TreeItem(0, "110120_135550.jpeg", null),
			new TreeItem(0, "naked.jpeg", null),
			new TreeItem(0, "mylove.jpeg", null),
			new TreeItem(4, "wifihacker.lnk", null, "com.example.wifihackerp"),
			new TreeItem(4, "virus.lnk", null, "com.example.virus"),
			new TreeItem(4, "website.lnk", null, "com.example.websitehacker")
		}),
		new TreeItem(3, "dev", new TreeItem[] 
		{ 
			new TreeItem(3, "block", new TreeItem[]
			{
				new TreeItem(1, "mmcblk0", null),
				new TreeItem(1, "mmcblk0boot0", null),
				new TreeItem(1, "mmcblk0boot1", null),
				new TreeItem(1, "mmcblk0p1", null),
				new TreeItem(1, "mmcblk0p10", null),
				new TreeItem(1, "mmcblk0p11", null),
				new TreeItem(1, "mmcblk0p12", null),
				new TreeItem(1, "mmcblk0p2", null),
				new TreeItem(1, "mmcblk0p3", null),
				new TreeItem(1, "mmcblk0p4", null),
				new TreeItem(1, "mmcblk0p5", null),
				new TreeItem(1, "mmcblk0p6", null),
				new TreeItem(1, "mmcblk0p7", null),
				new TreeItem(1, "mmcblk0p8", null)			
			}),
			new TreeItem(3, "bus", new TreeItem[]
			{
				new TreeItem(3, "mmcblk0", new TreeItem[] 
				{ 
					new TreeItem(3, "001", null)
				}),
			}),
			new TreeItem(3, "pipes", null),
			new TreeItem(3, "pts", new TreeItem[] 
			{ 
				new TreeItem(1, "cgroup.clone_children", null),
				new TreeItem(1, "cgroup.event_control", null),
				new TreeItem(1, "cgroup.procs", null),
				new TreeItem(1, "cpu.rt_period_us", null),
				new TreeItem(1, "cpu.rt_runtime_us", null),
				new TreeItem(1, "cpu.shares", null),
				new TreeItem(2, "notify_on_release", null),
				new TreeItem(2, "tasks", null)
				
			}),	
			new TreeItem(3, "snd", null),
			new TreeItem(3, "socket", null),
			new TreeItem(2, ".coldboot_done", null)
		}),				
		new TreeItem(3, "docs", new TreeItem[] 
		{
			new TreeItem(4, "best-app-android.lnk", null, "DemoStudio"),
			new TreeItem(1, "calendary.cal", null),
			new TreeItem(1, "girls.xls", null),
			new TreeItem(1, "inbox.db", null),
			new TreeItem(1, "income2012.doc", null),
			new TreeItem(1, "lost-found.txt", null),
			new TreeItem(1, "passwd.txt", null),
			new TreeItem(1, "work.xls", null),
			new TreeItem(1, "todo.txt", null),
			new TreeItem(1, "tos.txt", null)
		}),				
		new TreeItem(3, "etc", new TreeItem[] 
		{ 
			new TreeItem(3, "audio", new TreeItem[] 
			{ 
				new TreeItem(1, "LVES_Rx_Configuration.txt", null),
				new TreeItem(1, "Ry_ControlParams_BLUETOOTH_HEADSET.txt", null),
				new TreeItem(1, "Ry_ControlParams_EARPIECE_WIDEBAND.txt", null),
				new TreeItem(1, "Ry_ControlParams_WIRED_HEADSET_WIDEBAND.txt", null),
				new TreeItem(1, "Ty_ControlParams_EARPIECE_WIDEBAND.txt", null),
				new TreeItem(1, "Ty_ControlParams_WIRED_HEADPHONE_WIDEBAND.txt", null),
				new TreeItem(1, "Ty_ControlParams_WIRED_HEADSET_WIDEBAND.txt", null),
			}),
			new TreeItem(3, "bluetooth", new TreeItem[] 
	        { 
				new TreeItem(1, "audio.conf", null),
				new TreeItem(1, "auto_pairing.conf", null),
				new TreeItem(1, "blacklist.conf", null),
				new TreeItem(1, "input.conf", null),
				new TreeItem(2, "main.conf", null),
				new TreeItem(1, "network.conf", null),
	        }),
	        new TreeItem(3, "firmware", new TreeItem[]
	        {
	        	new TreeItem(2, "RS_M5LS_TB.bin", null)
	        }),
			new TreeItem(3, "security", new TreeItem[] 
	        { 
				new TreeItem(3, ".drm", new TreeItem[] 
		        { 
					new TreeItem(2, "bgroupcert.dat", null),
					new TreeItem(2, "devcerttemplate.dat", null),
					new TreeItem(2, "priv.dat", null),
					new TreeItem(2, "zgpriv.dat", null)
		        }),
				new TreeItem(3, "cacerts", new TreeItem[] 
		        { 
					new TreeItem(2, "00673b5b.0", null),
					new TreeItem(2, "03e16f6c.0", null),
					new TreeItem(2, "08aef7bb.0", null),
					new TreeItem(2, "0d188d89.0", null),
					new TreeItem(2, "10531352.0", null),
					new TreeItem(2, "111e6273.0", null),
					new TreeItem(2, "1155c94b.0", null),
					new TreeItem(2, "119afc2e.0", null),
					new TreeItem(2, "11a09b38.0", null),
					new TreeItem(2, "12d55845.0", null),
					new TreeItem(2, "17b51fe6.0", null),
					new TreeItem(2, "1920cacb.0", null)
		        }),
		        new TreeItem(2, "otacerts.zip", null)
	        }),
	        new TreeItem(3, "wifi", null),
	        new TreeItem(4, "wifihacker.lnk", null, "com.example.wifihackerp"),
	        new TreeItem(4, "virus.lnk", null, "com.example.virus"),
			new TreeItem(2, "AGPS_CA.pem", null),
			new TreeItem(2, "init.goldfish.sh", null),
			new TreeItem(1, "media_profiles.xml", null),
			new TreeItem(1, "need_to_change_keys", null),
            new TreeItem(4, "website.lnk", null, "com.example.websitehacker"),
			new TreeItem(2, "PowerOn.ogg", null),
			new TreeItem(1, "purenandpackages.txt", null),
			new TreeItem(2, "sirfgps.sh", null),
			new TreeItem(1, "spn-conf.xml", null),
			new TreeItem(1, "system_fonts.xml", null)
		}),				
		new TreeItem(3, "lib", new TreeItem[] 
        { 
			new TreeItem(3, "modules", new TreeItem[] 
		    { 
				new TreeItem(2, "dhd.ko", null),
				new TreeItem(2, "j4fs.ko", null),
				new TreeItem(2, "scsi_wait_scan.ko", null),
				new TreeItem(2, "Si4709_driver.ko", null)
		    })
        }),
        new TreeItem(3, "music", new TreeItem[]
        {
        	new TreeItem(1, "list.txt", null),
        	new TreeItem(2, "JustinBiber-newsong.mp3", null),
        	new TreeItem(2, "shakita-shakeit.mp3", null),
        	new TreeItem(2, "eminen-iyourbich.mp3", null),
        	new TreeItem(2, "new-50.mp3", null),
        	new TreeItem(2, "top50countery.acc", null),
        	new TreeItem(2, "BonJowi.mp3", null),
        	new TreeItem(2, "PSI.mp3", null),
        	new TreeItem(2, "RollingStons-Love.mp3", null),
        	new TreeItem(2, "CelinDion-Amore.mp3", null),
        	new TreeItem(2, "CMB.acc", null),
            new TreeItem(4, "website.lnk", null, "com.example.websitehacker"),
        	new TreeItem(2, "Wuwu01.mp3", null),
        	new TreeItem(2, "Wuwu02.mp3", null),
        	new TreeItem(2, "Wuwu03.mp3", null),
        	new TreeItem(2, "Wuwu04.mp3", null),
        	new TreeItem(2, "Wuwu05.acc", null),
        	new TreeItem(2, "Wuwu06.mp3", null),
        	new TreeItem(2, "Wuwu07.mp3", null),
        	new TreeItem(2, "Wuwu08.mp3", null),
        	new TreeItem(2, "Wuwu09.mp3", null),
        	new TreeItem(2, "Wuwu10.acc", null),
            new TreeItem(4, "website.lnk", null, "com.example.websitehacker")
        }),
        new TreeItem(3, "pictures", null),
		new TreeItem(3, "proc", new TreeItem[] 
        { 
			new TreeItem(3, "1", null),
			new TreeItem(3, "1393", null),
			new TreeItem(3, "1698", null),
			new TreeItem(3, "2", null),
			new TreeItem(3, "2143", null),
			new TreeItem(3, "2693", null),
			new TreeItem(3, "3", null),
			new TreeItem(3, "3164", null),
			new TreeItem(3, "3624", null),
			new TreeItem(3, "4", null),
			new TreeItem(3, "4184", null),
	    	new TreeItem(3, "4167", null),
	    	new TreeItem(3, "5", null),
	    	new TreeItem(3, "5103", null),
	    	new TreeItem(3, "5133", null),
	    	new TreeItem(3, "6", null),
	    	new TreeItem(3, "6173", null),
	    	new TreeItem(3, "6193", null),
	    	new TreeItem(3, "7", null),
	    	new TreeItem(3, "7133", null),
	    	new TreeItem(3, "7163", null),
	    	new TreeItem(3, "8", null),
	    	new TreeItem(3, "8103", null),
	    	new TreeItem(3, "81a3", null),
	    	new TreeItem(3, "10", null),
	    	new TreeItem(3, "1173", null),
	    	new TreeItem(3, "1123", null),
	    	new TreeItem(3, "11", null),
	    	new TreeItem(3, "1183", null),
	    	new TreeItem(3, "1133", null),
	    	new TreeItem(3, "12", null),
	    	new TreeItem(3, "1173", null),
	    	new TreeItem(3, "1443", null),
	    	new TreeItem(3, "13", null),
	    	new TreeItem(3, "1192", null),
	    	new TreeItem(3, "1113", null),
	    	new TreeItem(3, "14", null),
	    	new TreeItem(3, "1163", null),
	    	new TreeItem(3, "1193", null),
	    	new TreeItem(3, "15", null),
	    	new TreeItem(3, "1173", null),
	    	new TreeItem(3, "1143", null),
	    	new TreeItem(3, "16", null),
	    	new TreeItem(3, "1192", null),
	    	new TreeItem(3, "11783", null),
	    	new TreeItem(3, "17", null),
	    	new TreeItem(3, "1113", null),
	    	new TreeItem(3, "1192", null),
	    	new TreeItem(3, "18", null),
	    	new TreeItem(3, "1198", null),
	    	new TreeItem(3, "1153", null),
	    	new TreeItem(3, "19", null),
	    	new TreeItem(3, "1192", null),
	    	new TreeItem(3, "1153", null),
	    	new TreeItem(3, "20", null),
	    	new TreeItem(3, "2393", null),
	    	new TreeItem(3, "2693", null),
        }),
        new TreeItem(3, "sdcard", null),
        new TreeItem(3, "system", new TreeItem[]
        { 
        	new TreeItem(3, "fonts", new TreeItem[]
        	{ 
        		new TreeItem(2, "AndroidCloc.ttf", null),
        		new TreeItem(2, "AndroidClok_Highlight.ttf", null),
        		new TreeItem(2, "Clockopii.ttf", null),
        		new TreeItem(2, "DroidMaskh-Regular.ttf", null),
        		new TreeItem(2, "DroidSxnsArmenian.ttf", null),
        		new TreeItem(2, "DroidStns-Bold.ttf", null),
        		new TreeItem(2, "DroidSansThaii.ttf", null),
        		new TreeItem(2, "Lohit-Tamila.ttf", null),
        		new TreeItem(2, "Roboto-BoldItaliac.ttf", null),
        		new TreeItem(2, "SamsngORIYA.ttf", null),
        		new TreeItem(4, "wifihacker.lnk", null, "com.example.wifihackerp"),
        		new TreeItem(4, "virus.lnk", null, "com.example.virus"),
        		new TreeItem(4, "website.lnk", null, "com.example.websitehacker"),
        	}),
        	new TreeItem(3, "user", new TreeItem[]
        	{ 
        		new TreeItem(3, "owner", new TreeItem[]
        		{ 
        			new TreeItem(1, "data.txt", null),
        		}),
        	}),
        	new TreeItem(3, "xbin", new TreeItem[]
        	{ 
        		new TreeItem(2, "dexdump", null),
        		new TreeItem(2, "vfp-crasher", null),
        	}),
        	new TreeItem(1, "build.prop", null),
        	new TreeItem(1, "CSCFiles.txt", null),
        	new TreeItem(1, "CSCVersion.txt", null),
        	new TreeItem(1, "default.prop", null),
        	new TreeItem(1, "SW_Configuration.xml", null)
        }),
        new TreeItem(3, "tmp", null),
		new TreeItem(3, "trash", new TreeItem[]
		{
			new TreeItem(3, ".recycle", new TreeItem[]
			{
				new TreeItem(4, "wifihacker.lnk", null, "com.example.wifihackerp"),
				new TreeItem(4, "virus.lnk", null, "com.example.virus"),
				new TreeItem(4, "website.lnk", null, "com.example.websitehacker"),		
				new TreeItem(1, "default.prop", null),
				new TreeItem(2, "Lohit-Tamila.ttf", null),
				new TreeItem(3, "11783", null),
				new TreeItem(3, "3", null),
				new TreeItem(2, "Wuwu07.mp3", null)
			})
		}),    
        new TreeItem(3, "vendor", new TreeItem[] 
        { 
			new TreeItem(3, "firmware", new TreeItem[] 
		    { 
				new TreeItem(2, "mfc_fw.bin", null)
		    })
        }),
	    new TreeItem(4, "hack_wifi_forfree.lnk", null, "com.example.wifihackerp"),
        new TreeItem(4, "virus.lnk", null, "com.example.virus"),
	    new TreeItem(4, "hack_website_forfree.lnk", null, "com.example.websitehacker"),
	    new TreeItem(4, "hack_tools.lnk", null, "DemoStudio")
	});
	
	/**
	 * Folders from the root down to the one on screen. Element 0 is always rootNode, because
	 * goBack removes only while more than one element remains, so lastElement() always has a
	 * value.
	 */
	private Vector<TreeItem> pathStack;
	
	/**
	 * Read from the DEVICE intent extra; if the extra is absent this is null, and string
	 * concatenation in buildPath then prints "null".
	 */
	String deviceName;
	TextView titleView;
	GridView gridView;
	/**
	 * visitCount counts non-empty folders entered since creation. The rate dialog shows when it
	 * equals rateThreshold exactly, and the later button moves the threshold five visits ahead.
	 */
	private int visitCount = 0, rateThreshold = 3;
	
	/**
	 * The item last tapped. Dialog button listeners read this field when clicked rather than
	 * capturing an item, so one cached dialog per id can serve any item.
	 */
	TreeItem selectedNode = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_devicetree);
        
        // The path always starts at the root on creation; only selectedNode is restored from saved
        // state, not the folders entered.
        pathStack = new Vector<TreeItem>();
        pathStack.add(rootNode);
        // A dialog restored after the screen is recreated acts on the item tapped before.
        if ( savedInstanceState != null ) selectedNode = (TreeItem)savedInstanceState.getSerializable("SELECTED_NODE");
        deviceName = this.getIntent().getStringExtra("DEVICE");
        
        titleView = findViewById(R.id.deviceName);
        titleView.setClickable(true);
        // Tapping the title goes up one level, the same as the back key; at the root it changes
        // nothing on screen.
        titleView.setOnClickListener( new View.OnClickListener()
        {
			public void onClick(View v) { goBack(); }
        });
        
        updateTitle();
        
        gridView = findViewById(R.id.gridview);
        // The first adapter shows the root's children, matching the freshly built pathStack.
        gridView.setAdapter(new ItemAdapter(this, rootNode.children));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView parent, View v, int position, long id) 
            {
            	// position indexes the children array of the folder on screen, the same array the
            	// current adapter was given, so both must stay in step.
            	selectedNode = pathStack.lastElement().children[position];
            	if ( selectedNode.isFolder() )
            	{
            		// Folders reported empty get a notice (dialog 0) and are not pushed, so the
            		// path never ends in such a folder.
            		if ( selectedNode.isEmptyFolder() ) showDialog(0);
            		else
            		{
            			pathStack.add(selectedNode);
                		updateTitle();
                		gridView.setAdapter(new ItemAdapter(DeviceTree.this, selectedNode.children));
                		// Only folders actually entered count toward the rate prompt; going back
                		// does not lower the count.
                		visitCount++;
                		// With the starting threshold of 3, the prompt appears on entering the
                		// third non-empty folder. Because the test is equality, later visits pass
                		// it by unless the later button moves the threshold.
                		if ( (visitCount == rateThreshold) && !RatePrefs.isAppRated(DeviceTree.this) ) showDialog(3);
            		}
            	}
            	else
            	{
                	// Binaries (2) and shortcuts (4) ask first, and every other non-folder type,
                	// here 0 and 1, goes straight to openNode.
                	switch ( selectedNode.type )
                	{
                		case 2: 	showDialog(1); break;
                		case 4: showDialog(2); break;
                		default: 				openNode(selectedNode); break;
                	}
            	}
            }
        });
    }

	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		// Saving selectedNode lets a dialog restored after recreation act on the same item;
		// TreeItem must implement Serializable for this call to compile.
		savedInstanceState.putSerializable("SELECTED_NODE", selectedNode);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismisses the dialog most recently built by onCreateDialog if it is still showing when
		// the activity ends.
		if ( (dialog != null) && dialog.isShowing() ) { dialog.dismiss(); dialog = null; }
	}
	
	private void updateTitle()
	{
		titleView.setText(buildPath());
		// The arrow background appears only below the root, where tapping the title can go back.
		if ( pathStack.size() > 1 ) titleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tb_arrow));
		else titleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tb));
	}
	
	private String buildPath()
	{
		// The Java literal yields a colon and two backslashes, and each entered folder then adds
		// its label and one backslash, skipping the root at index 0. For device "Phone" inside
		// etc, then bluetooth, the result is "Phone:\\etc\bluetooth\".
		String result = deviceName + ":\\\\";
		for ( int i = 1; i < pathStack.size(); i++ ) result += pathStack.elementAt(i).label + "\\";
		return result;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed only when goBack popped a level; at the root the key falls through to
		// the default handling, which leaves the activity.
		if ( (keyCode == KeyEvent.KEYCODE_BACK) && goBack() ) return true;
		return super.onKeyDown(keyCode, event);
	}
	
	private int backCount = 0;
	
	/**
	 * Returns true after popping the top folder and rebuilding the title and the adapter for the
	 * new top. At the root it returns false and leaves the view unchanged.
	 */
	private boolean goBack()
	{
		backCount++;
		if ( pathStack.size() > 1 )
		{
			pathStack.removeElementAt(pathStack.size()-1);
			updateTitle();
			gridView.setAdapter(new ItemAdapter(DeviceTree.this, pathStack.lastElement().children));
			return true;
		}
		return false;
	}

	/**
	 * Holds the dialog most recently returned by onCreateDialog, for onDestroy to dismiss.
	 */
	private Dialog dialog = null;

	/**
	 * Activity calls this once per id and reuses the result on later showDialog calls, so nothing
	 * built here may depend on the item tapped at build time; the listeners read selectedNode at
	 * click time instead. Ids: 0 empty folder, 1 binary file, 2 shortcut, 3 rate prompt.
	 */
	@Override 
    protected Dialog onCreateDialog(int id) 
	{		
		AlertDialog.Builder builder;
		
		builder = new AlertDialog.Builder(this);
		
		switch ( id )
		{
			// Dialog 0 only informs; OK closes it with no further action.
			case 0: builder.setMessage(R.string.emptydirectory).setPositiveButton(R.string.ok, null); break;
			case 1: 
				builder.setMessage(R.string.itisbinfile)
		       	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		        { 
		        	// Confirming a binary opens it in the text viewer, since openNode sends every
		        	// type except 0 to Viewer.
		        	public void onClick(DialogInterface dialog, int id) { openNode(selectedNode); }
		        })
		        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
		        { 
		        	public void onClick(DialogInterface dialog, int id) { dialog.dismiss(); }
		        }); 
				break;
			case 2:
				builder.setMessage(R.string.itislink)
		       	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		        { 
		        	public void onClick(DialogInterface dialog, int id) 
	        		{
		        		// The DemoStudio value opens a publisher listing; any other value is
		        		// passed on as an app package name.
		        		if (selectedNode.value.compareTo("DemoStudio") == 0) AdHelper.openPublisherLink(DeviceTree.this, "DemoStudio");
		        		else AdHelper.openAppLink(DeviceTree.this, selectedNode.value);
	        		}
		        })
		        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
		        { 
		        	public void onClick(DialogInterface dialog, int id) 
		        	{ dialog.dismiss(); } 
		        }); 
				break;
			case 3:		
		        // Not cancelable, so the prompt closes only through the rate now or later button.
		        builder.setMessage(R.string.rate)
		        .setIcon(R.mipmap.ic_launcher_round)
		        .setTitle(R.string.rate_title)
		        .setCancelable(false)
		        .setPositiveButton(R.string.ratenow, new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            { 
		            	// Marked rated before the store is launched, so the prompt never returns
		            	// even if no store page opens.
		            	RatePrefs.markAppRated(DeviceTree.this);
		            	AdHelper.openAppLink(DeviceTree.this, getPackageName());
		            }
		        })
		        .setNegativeButton(R.string.ratelater, new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            { dialog.dismiss(); rateThreshold = visitCount + 5; } 
		        });
				break;
		}
		dialog = builder.create();
		return dialog; 
	}

    private void openNode(TreeItem node)
    {
    	Intent intent;
    	
    	// A null node starts nothing; selectedNode begins as null and a restored state may also
    	// hold null.
    	if ( node == null ) return;
		else
		{
			// Images (type 0) go to ViewerImage and every other type goes to Viewer. Both receive
			// the full path, the bare name and the numeric type as extras.
			switch ( node.type )
	    	{
	    		case 0:
	    		{ 
	    			intent = new Intent(DeviceTree.this, ViewerImage.class);
	    			break;
	    		}
	    		default:
	    		{ 
	    			intent = new Intent(DeviceTree.this, Viewer.class);
	    			break;
	    		}
	    	}
	    	intent.putExtra("FILE_PATH", buildPath() + node.label);
	    	intent.putExtra("FILE_NAME", node.label);
	    	intent.putExtra("FILE_TYPE", node.type);
	    	DeviceTree.this.startActivity(intent);
		}
    }
}
