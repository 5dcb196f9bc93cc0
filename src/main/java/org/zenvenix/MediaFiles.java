/*
 * Drives the edit mode of a CallFragment. Recorded files in a folder are listed oldest first,
 * shown as pages of up to 26 lettered floating buttons, and then combined, played, transcoded or
 * deleted through myapp.rtc.callShortMV. Selection and deletion state lives in ExtMvData entries:
 * mBasemvVector is indexed by absolute file position, and mExtmvVector by extra-clip button. Lists
 * that share an index must therefore change together. Extra clips get draggable numbered buttons,
 * and getResult links each one to the base button it is dropped beside; that order feeds mMVlist
 * for combining. Reports come back through shortMVProgress, and setActivity must run before
 * toasts, dialogs or pickers are used.
 */
package org.zenvenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class MediaFiles {
	public MyApplication myapp = null;
	Context mContext = null;
	/**
	 * Set by setActivity. logAndToast does nothing while it is null, and the file pickers and the
	 * delete dialog use it directly.
	 */
	Activity mActivity = null;
	/**
	 * Supplies the screen size, the fragment's function buttons (mKeyList and mFBntList share an
	 * index) and mEditRecordStatus, which gates most behaviour here.
	 */
	public CallFragment mFather = null;
	public String SDPATH = null;
	
	/**
	 * Folder of the last enumeration; getBaseFileName starts from it when mBaselist is empty.
	 */
	public String mBaseFilePath = "";
	public String mBaseFilename = "";
	/**
	 * Set by setMusicFileName. When non-empty, key 6 sends it with mode 1 after the clips and
	 * before the final start call of a combine.
	 */
	public String mMusiceFilename = "";
	public String mExtmvFilename = "";
	/**
	 * One-shot fallback source: playback uses it when nothing is selected on the page, then clears
	 * it. setMusicFileName and shortMVProgress (cmd 1, 4, 5 and 6) set it.
	 */
	public String mCurrentFilename = "";
	/**
	 * Paths reported by shortMVProgress cmd 1, in arrival order; clearMVLIst drops the list.
	 */
	public List<String> mExtMVlist = null;
	/**
	 * Absolute paths from the base folder, oldest first. removefile blanks an entry to "" instead
	 * of removing it, so the absolute index (page*26 + button) still matches mBasemvVector.
	 * enumerateFolder replaces the whole list.
	 */
	public List<String> mBaselist = null;
	/**
	 * Combine order built by getResult and getFilesForCombine: undeleted base files in order, each
	 * followed by its linked extra clip. A clip linked before the very first file goes at the
	 * front.
	 */
	public List<String> mMVlist = new ArrayList<>();

	/**
	 * Rebuilt by each getFilesAtPage call. It is kept as a field, so an empty mBaselist returns
	 * the previous selection.
	 */
	public List<String> mSelectlist = null;
	/**
	 * One entry per extra-clip button: entry n belongs to extMVFBntList.get(n), which the drag
	 * listener finds through indexOf.
	 */
	public Vector<ExtMvData> mExtmvVector = new Vector<ExtMvData>();
	/**
	 * Indexed by absolute file position. Entry k holds the path, the lettered button currently
	 * showing it, the selection and deletion flags, and preIdx/nextIdx links into mExtmvVector.
	 */
	public Vector<ExtMvData> mBasemvVector = new Vector<ExtMvData>();
	/**
	 * Lettered buttons of the shown page; mvKeyList and mvColorVector are kept at the same index.
	 * removeMVFbnt sets all three to null, and createMediaBnt creates them again.
	 */
	public List<FloatingActionButton> mvFBntList = new ArrayList<>();
	public List<FloatingActionButton> extMVFBntList = new ArrayList<>();
	/**
	 * Letter per button. "" marks a button whose file was deleted through key 7; touching it
	 * afterwards turns it white instead of toggling it.
	 */
	public List<String> mvKeyList = new ArrayList<>();
	/**
	 * Selection per lettered button, toggled on touch. Playback falls back to these marks when
	 * getFilesAtPage finds nothing selected.
	 */
	public Vector<Boolean> mvColorVector = new Vector<Boolean>();
	public FrameLayout mFragLayout2 = null;
	private Toast logToast;
	/**
	 * Voice and music sliders (0 to 128, starting at 64) and the progress bar (0 to 100) with its
	 * percent label. They are null until created, and removeMVElement resets them to null; that
	 * null is how the show paths decide to build them again.
	 */
	public SeekBar voiceSlider = null;
	public SeekBar audioSlider = null;
	public SeekBar processBar = null;
	public TextView processView = null;
	/**
	 * Row containers added to mFragLayout2. removeMVElement needs them to take the sliders and the
	 * bar off screen.
	 */
	LinearLayout voiceLayout = null;
	LinearLayout audioLayout = null;
	LinearLayout processLayout = null;
	/**
	 * Request codes for pickers started from the fragment. The pickers started from mActivity use
	 * CallFragment.REQUEST_CODE_OPEN_FILE instead.
	 */
	private static final int REQUEST_CODE_OPEN_MUSIC = 5;
	private static final int REQUEST_CODE_OPEN_MV = 6; 
	/**
	 * Selectors passed as the last argument of myapp.rtc.callShortMV. The sliders send kVolume0
	 * and kVolume1, the progress bar sends kMVProgress, and the key handlers send the rest.
	 */
	private static final int kVolume0 = 0;
	private static final int kVolume1 = 1;
	private static final int kBaseThread = 0;
	private static final int kBackgroundThread = 1;
	private static final int kTranscodeThread = 2;
	private static final int kShowWidth = 2;
	private static final int kShowHeight = 3;
	private static final int kMediaPlayThread = 3;
	private static final int kCompress = 4;
	private static final int kEncrypt = 5;
	private static final int kMVPause = 6;
	private static final int kMVNext = 7;
	private static final int kMVCut = 8;
	private static final int KMVBreak = 9;
	private static final int kMVQuick = 10;
	private static final int kMVProgress = 11;
	private static final int kHardDec = 12;
	private static final int kLandscape = 13;
	private static final int kRotation = 14;
	private static final int kMic = 15;
	private static final int kDeleteAll = 16;
	private static final int kSaveImage = 17;
	private static final int kScreenWidth = 18;
	private static final int kScreenHeight = 19;
	final int mFontColor = Color.BLACK; 
	/**
	 * One more than the page loaded into mBasemvVector. init and nextPage increment it after
	 * filling a page, so (mPage-1)*26 is the first absolute index of the shown page; 0 means no
	 * page is loaded.
	 */
	public int mPage = 0;
	/**
	 * Spawn point for new extra-clip buttons, just under the lettered grid (see getOrgXY).
	 * getResult also treats a clip button lower than m_un_inset_y as unlinked.
	 */
	public int m_un_inset_x = 0;
	public int m_un_inset_y = 0;
	private int mStart = 0;
	/**
	 * Set to 1 by shortMVProgress cmd 6. While it is set, key ml saves an image instead of slowing
	 * playback.
	 */
	private int mPhotoFinished = 0;
	/**
	 * Non-zero plays through rtc via sdlPlay; 0 plays with MyMediaPlayer inside the video view.
	 */
	public int mPlayMode = 1;
	/**
	 * Hide toggle shared by hideFunBnt and hideMVFunBnt. Each call flips it before applying it.
	 */
	public int mMVHideFBnt = 0;
	/**
	 * Flipped by key 4. sdlPlay starts only while it is on, and shortMVProgress cmd 8 resets it
	 * together with playing.
	 */
	public int mediaStatus = 0;
	public int playing = 0;
	/**
	 * Set to 1 when a picker is opened because nothing was selected to play. While it is set, keys
	 * 1, 3, 5, 6 and 7 act as playback controls, and renewMVFunBtn shows their playback icons.
	 */
	public int workOnPlay = 0;
	/**
	 * Page of lettered buttons: a button's file is getFilePath(mEditPageIdx*26 + button index).
	 * Key 0 advances it and wraps it to 0 past the last file.
	 */
	public int mEditPageIdx = 0;
	public int mRecordStatus = 0;
	/**
	 * Becomes 1 once a batch has been started through rtc. While it is set, a new batch first
	 * sends callShortMV with an empty path and mode 2, and several commands are sent only then.
	 */
	private int mStatus = 0;
	/**
	 * Flipped by key 1. renewMVFunBtn shows it as key 1's alpha, and leaving edit mode sends
	 * kBackgroundThread once more and clears it.
	 */
	private int mRunType = 0;
	/**
	 * Counter shown in toasts: key mr adds 1 and key ml subtracts 1.
	 */
	public int mQuick = 0;
	public int mMic = 0;
	private int mPause = 0;
	public MyMediaPlayer myMediaPlayer = null;
	public AudioRecorder mAudioRecorder = null;
	/**
	 * Drag state shared by every extra-clip button's listener. It is written on each ACTION_DOWN
	 * and read on ACTION_MOVE.
	 */
	private float downRawX, downRawY;
	private float dX, dY;
	/**
	 * Compose folder. When non-empty, it overrides the folder argument of enumerateFolder. It is
	 * loaded lazily from myapp and set by addComposeFilename.
	 */
	public String mComposePath = "";
	public ScreenCaptureService mScreencapture = null;
	public Intent mSCServiceIntent = null;
	public MyAppSnap mSnap = null;
	
	/**
	 * father must already hold mFragLayout2 and its screen size, because the spawn point for extra
	 * clips is computed here.
	 */
	public MediaFiles(Context context, CallFragment father){
		mContext = context;
		mFather = father;
		mFragLayout2 = father.mFragLayout2;
		myapp = (MyApplication) mContext.getApplicationContext();
		SDPATH = myapp.SDPATH;
		getOrgXY();
	}
	/**
	 * Places the spawn point below the grid createMediaBnt draws, using 250 by 150 cells from
	 * (screenWidth/4, screenHeight/8) with enough rows for 26 buttons. For a 1080 by 1920 screen:
	 * x=270, y=240, nw=(1080-270)/250=3. Then 26/3 gives 8 with remainder 2, so there are 9 rows
	 * and m_un_inset_y=240+9*150=1590.
	 */
	private void getOrgXY()
	{
		int bw = 0, bh = 0;
        int 	x = 0;
        int 	y = 0;
        
        x = mFather.screenWidth/4;
        y = mFather.screenHeight/8;
        
        bw = 250;
        bh = 150;
        int nw = (mFather.screenWidth-x)/bw;
        
        int bn = 26/nw;
        boolean bf = (26%nw)>0;
        int nbtn = bn;
        if (bf)
        	nbtn++;
        m_un_inset_x = x;
        m_un_inset_y = y+nbtn*bh;
        
	
	}
	
	public void setActivity(Activity activity)
	{
		mActivity = activity;
	
	}
	
	/**
	 * Cancels the previous toast first, so rapid messages replace each other instead of queueing.
	 * It stays silent until setActivity has run.
	 */
	private void logAndToast(String msg) {
		if ( mActivity==null )
			return;
        if (logToast != null) {
        	logToast.cancel();
        }
        logToast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
        logToast.show();
    }
	/**
	 * Loads the first page into mBasemvVector by pairing path i with lettered button i. It loads
	 * at most 26 entries and no more than there are buttons, then advances mPage to 1. It needs
	 * mBaselist and the buttons to exist, which is why showMVFunBnt calls it after createMediaBnt.
	 * Returns the total file count, not the number loaded.
	 */
	private int init()
	{
		int num = mBaselist.size();
		if ( num>0 )
		{
			String key = "";
			int nbtns = mvFBntList.size();
			int nf = 0;
			int i = 0;
			FloatingActionButton bt = null;
			ExtMvData mv;
			
			
			for ( i=0; i<num; i++ )
			{
				key = mBaselist.get(i);
				bt = mvFBntList.get(i);
				mv = new ExtMvData();
				mv.filepath = key;
				mv.btn = bt;
				mv.idx = i;
				mv.deleted = 0;
				mv.selected = false;
				mv.pageIdx = -1;
				mv.preIdx = -1;
				mv.nextIdx = -1;
				
				if ( i<26 )
				{
					
					mBasemvVector.add(mv);
				} 
				nf++;
				if ( nf>=26 )
					break;
				if ( nf>=nbtns )
					break;
			}
			// Counts as a loaded page even with fewer than 26 files, so the shown page starts at
			// (mPage-1)*26 = 0.
			mPage ++;
		}
	
		
		return num;
	}
	/**
	 * Oldest first by lastModified. Collections.sort is stable, so files with equal times keep the
	 * listing order.
	 */
	private void sortFileListByTime(List<File> fileList) {
        // 按照文件的修改时间排序
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
    }
	
	/**
	 * Lists regular files directly inside path, without recursing. A missing or unreadable folder
	 * gives an empty list, because listFiles then returns null.
	 */
	private List<File> getFileList(String path)
	{
		List<File> fileList = new ArrayList<>();
        File dir = new File(path);

        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                	fileList.add(file);
                }
            }
        }
        
        return fileList;
	
	}
	/**
	 * Rebuilds mBaselist from a folder chosen in this order: the argument, else the default record
	 * folder under SDPATH. A non-empty compose path, taken from the field or from myapp, replaces
	 * either. Because the list is rebuilt, "" markers left by removefile disappear and indices can
	 * shift. Returns the file count.
	 */
	public int enumerateFolder(String folderPath) {
        if ( mBaselist != null )
	    {
	    	mBaselist = null;
	    
	    }
	    
	    mBaselist = new ArrayList<>();
	    if ( folderPath.equals("") == true )
	    	folderPath = SDPATH+"/flashrtcs/flashrtc_record";
	    if ( mComposePath.equals("") == true )
	    	mComposePath = myapp.getComposePath();
	    // The compose path wins even over an explicit argument.
	    if ( mComposePath.equals("") != true )
	    	folderPath = mComposePath;

	    mBaseFilePath = folderPath;
	    
	    List<File> files = getFileList(folderPath);
	    sortFileListByTime(files);
	    
    	// 输出文件名和文件路径
    	for (File file : files) {
            if (file.isDirectory()) {
                System.out.println("Directory: " + file.getName());
            } else {
                System.out.println("File: " + file.getName());
                String filepath = file.getAbsolutePath();
                mBaselist.add(filepath);
            }
        }
    	
    	return mBaselist.size();
    }
	/**
	 * Deletes the file and, on success, replaces its entry in mBaselist with "" rather than
	 * removing it. This keeps the absolute indices used by pages and mBasemvVector valid. Only the
	 * first matching entry is blanked.
	 */
	public void removefile(String filePath)
	{
        File file = new File(filePath);
        if (file.exists()) {
            boolean res = file.delete();
            if (res) {
                System.out.println("文件删除成功");
                if ( mBaselist != null )
        	    {
        	    	int res2 = mBaselist.indexOf(filePath);
        	    	if ( res2>=0 )
        	    		mBaselist.set(res2, "");
        	    
        	    }
            } else {
                System.out.println("文件删除失败");
            }
         
        } else {
            System.out.println("文件不存在");
        }
	
	}
	/**
	 * Same as the path version, but by absolute index. Returns true only when the file existed and
	 * was deleted; a null or empty mBaselist returns false without touching anything.
	 */
	public boolean removefile(int idx)
	{
	    boolean bok = false;
		if ( mBaselist != null )
		{
			if ( mBaselist.size()<1 )
			    return bok;
		    String filePath = mBaselist.get(idx);
            File file = new File(filePath);
            if (file.exists()) {
                boolean res = file.delete();
                if (res) {
                    System.out.println("文件删除成功");
                    if ( mBaselist != null )
                    {
                    	if ( idx>=0 )
                    	{
                    		mBaselist.set(idx, "");
                    		bok = true;
                    	}
                    
                    }
                } else {
                    System.out.println("文件删除失败");
    				logAndToast("fail: removefile: folderPath="+filePath);

                }
             
            } else {
                System.out.println("文件不存在");
				logAndToast("not exist: removefile: folderPath="+filePath);

            }
     
		}
		
		return bok;
	}
	/**
	 * Returns "" for a null or empty list, and also for an entry blanked by removefile.
	 */
	public String getFilePath(int index)
	{
		String filepath = "";
		if ( mBaselist != null && mBaselist.size()>=1 )
		{
			filepath = mBaselist.get(index);
		

		}
		return filepath;
	}
	/**
	 * Enumerates the default folder on demand when the list is missing or empty, so mBaselist is
	 * non-null afterwards.
	 */
	public int getFilesNum()
	{
		if ( mBaselist==null || mBaselist.size()<1 )
			enumerateFolder("");
		return mBaselist.size();
	
	}
	/**
	 * The music file also becomes the one-shot fallback source for the next play.
	 */
	public void setMusicFileName(String filepath)
	{
		mMusiceFilename = filepath;
		mCurrentFilename = mMusiceFilename;
	
	}
	/**
	 * Flips mMVHideFBnt and applies it to the fragment's function buttons with keys 1, 2, 3, 4,
	 * ang, mm and "Fn " (with a trailing space). The hid button itself is skipped, so it stays
	 * available to toggle back.
	 */
	public void hideFunBnt()
	{
		int n = 0;

		if ( mMVHideFBnt>0 )
			mMVHideFBnt = 0;
		else
			mMVHideFBnt = 1;
	
		int num = mFather.mKeyList.size();
		String key = "";
		FloatingActionButton bt = null;
		for ( n=0; n<num; n++ )
		{
		    key = mFather.mKeyList.get(n);
		    bt = mFather.mFBntList.get(n);
			if ( bt!=null && mFragLayout2 != null  )
			{
				if ( key.equals("hid")==true )
				    continue;
				if ( key.equals("1")==true || key.equals("2")==true ||  key.equals("3")==true || key.equals("ang")==true
				|| key.equals("mm")==true || key.equals("4")==true ||  key.equals("Fn ")==true  )
				{
					if ( mMVHideFBnt==1 )
					{
						
						bt.setVisibility(View.GONE);
						
					} else
					{
						
						bt.setVisibility(View.VISIBLE);
					}
				}
			}
		
		}
	
	
	}
	/**
	 * Edit-mode version of the hide toggle, reached from key hid. Beyond the fixed key set, every
	 * other function button shows only in edit mode while not hidden. Extra-clip buttons hide with
	 * the flag; when unhidden, they reappear only if undeleted and either unbound or bound to the
	 * shown page. Lettered buttons and sliders are first all hidden, then shown again only in edit
	 * mode while not hidden.
	 */
	private void hideMVFunBnt()
	{
		int n =0;
		int num = 0;
		String key = "";

		if ( mMVHideFBnt>0 )
			mMVHideFBnt = 0;
		else
			mMVHideFBnt = 1;
	
		num = mFather.mKeyList.size();
		FloatingActionButton bt = null;
		for ( n=0; n<num; n++ )
		{
		    key = mFather.mKeyList.get(n);
		    bt = mFather.mFBntList.get(n);
			if ( bt!=null && mFragLayout2 != null  )
			{
			
				if ( key.equals("hid")==true )
				    continue;

				if ( key.equals("1")==true || key.equals("2")==true ||  key.equals("3")==true || key.equals("ang")==true
				|| key.equals("mm")==true ||  key.equals("Fn ")==true
					 || key.equals("6")==true || key.equals("7")==true ||  key.equals("8")==true || key.equals("9")==true ||  key.equals("4")==true
					 ||  key.equals("5")==true ||  key.equals("mr")==true )
				{
					if ( mMVHideFBnt==1)
					{
						
						bt.setVisibility(View.GONE);
						
					} else
					{
						
						bt.setVisibility(View.VISIBLE);
					}
				} 
				else
				{
					if ( mFather.mEditRecordStatus == 1 && mMVHideFBnt==0 )
					{
						
						bt.setVisibility(View.VISIBLE);
					} else
					{
						bt.setVisibility(View.GONE);

					}
					
				}
			}
		
		}
		num = mExtmvVector.size();
		ExtMvData mv;
		int pageIdx = -1;
		int del = 0;
		for ( n=0; n<num; n++ )
		{
			mv = mExtmvVector.get(n);

			bt = mv.btn;

			if ( mMVHideFBnt==1 )
			{
				if ( bt!=null )
				    bt.setVisibility(View.GONE);
				continue;
			} 
			pageIdx = mv.pageIdx;
			del = mv.deleted;
			// pageIdx==mPage-1 is the shown page; -1 means the clip is not linked to any page.
			if ( bt!=null && (pageIdx==mPage-1||pageIdx<0) && del==0 )
			   bt.setVisibility(View.VISIBLE);
		
		}
		num = mvFBntList==null ? 0 : mvFBntList.size();

		for ( n=0; n<num; n++ )
		{
		    bt = mvFBntList.get(n);
		    
			if ( bt!=null )
				bt.setVisibility(View.GONE);
		}
		if ( mFather.mEditRecordStatus == 1 && mvFBntList!=null && mvFBntList.size()>0 )
		{
			num = mvFBntList.size();
			for ( n=0; n<num; n++ )
			{
			    bt = mvFBntList.get(n);
			    
				if ( bt!=null && mMVHideFBnt==0 )
				{
					bt.setVisibility(View.VISIBLE);
					bt.setAlpha(0.5f);
				}
			}
		}
		if ( voiceSlider != null )
		    voiceSlider.setVisibility(View.GONE);
		if ( audioSlider != null )
		    audioSlider.setVisibility(View.GONE);
		if ( processBar != null )
		{
		    processBar.setVisibility(View.GONE);
		    if ( processView!=null )
		    	processView.setVisibility(View.GONE);
		}
		if (mFather.mEditRecordStatus == 1 && voiceSlider != null && audioSlider != null && mMVHideFBnt==0)
		{
		    voiceSlider.setVisibility(View.VISIBLE);
		    audioSlider.setVisibility(View.VISIBLE);
		    if ( processBar!=null )
		    {
			    processBar.setVisibility(View.VISIBLE);
			    if ( processView!=null )
			    	processView.setVisibility(View.VISIBLE);
		    
		    }
		    
		}
		
	}
	/**
	 * Starts or stops rtc playback, and does nothing unless mPlayMode>0. Status 1 starts only if
	 * key 4 turned mediaStatus on and nothing is playing; status 0 stops only once mediaStatus is
	 * off. Sources are tried in order: selected files of the loaded page, then the one-shot
	 * mCurrentFilename, then lettered buttons marked in mvColorVector on the edit page. If all are
	 * empty, a picker opens and workOnPlay switches the keys to playback controls.
	 */
	public void sdlPlay(int status)
	{
        MyApplication.test_log("sdlPlay: flag="+Integer.toString(status));
        MyApplication.test_log("sdlPlay: mediaStatus="+Integer.toString(mediaStatus));
        MyApplication.test_log("sdlPlay: playing="+Integer.toString(playing));
        if ( this.mPlayMode>0 )
        {
		    if ( mediaStatus>0 &&  status==1 && playing==0 )
		    {
				if ( myapp != null )
				{
					if ( myapp.rtc != null )
					{
						// A new batch is preceded by an empty-path call with mode 2 whenever a
						// batch was started before.
						if ( mStatus>0 )
						{
							myapp.rtc.callShortMV("",2, -1, -1);
						}
						List<String> list = getFilesAtPage();
						int nsize = list.size();
				   		if ( nsize<=0 )
				   		{
				   			if ( mCurrentFilename.equals("")!=true )
				   			{
				   				list = new ArrayList<>();
				   				list.add(mCurrentFilename);
				   				nsize = list.size();
				   				mCurrentFilename = "";
				   			
				   			} else
				   			{
				   			    List<String> slist = new ArrayList<>();
								int kidx = 0;
								int knum = mvKeyList.size();
								boolean bcolor = false;
								String key = "";
								String filepath = "";
								for ( kidx=0; kidx<knum; kidx++ )
								{
									key =  mvKeyList.get(kidx);
									if ( key.equals("")==true )
										continue;
									bcolor = mvColorVector.get(kidx);
									// Example: edit page 1, button index 3 gives getFilePath(29).
									filepath = getFilePath(mEditPageIdx*26+kidx );
									if ( bcolor==true )
									{
										slist.add(filepath);
									}
								
								}
					   		    list = slist;
					   		    nsize = slist.size();
				   			    if (nsize == 0) {

	    				            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	    				            intent.setDataAndType(Uri.parse("/sdcard"), "*/*");
	    				            mActivity.startActivityForResult(intent, CallFragment.REQUEST_CODE_OPEN_FILE);
	    				            workOnPlay = 1;
	    				            renewMVFunBtn();
				   			    }
				   			}
				   		}
				   		String filepath="";
				   		int zidx = 0;
		   		        if ( nsize>0 )
		   		        {
							// Each path is sent with mode 2, then one mode 1 call with
							// kMediaPlayThread follows. mStatus and playing then mark the batch as
							// running.
							for ( zidx=0; zidx<nsize; zidx++ )
							{
								filepath = list.get(zidx);

								myapp.rtc.callShortMV(filepath,2, -1, -1);

								
							}
							myapp.rtc.callShortMV("",1, -1, kMediaPlayThread);
							mStatus = 1;
							playing = 1;
						
		   		        }
					
					}
				
				}
		    } else if ( mediaStatus==0 &&  status==0 )
		    {
				if ( myapp != null )
				{
					if ( myapp.rtc != null )
					{
						if ( mStatus>0 )
							myapp.rtc.callShortMV("",2, -1, -1);

					
					}
				
				}
				playing = 0;
			
		    }
    	}
    	
	
	}
	/**
	 * Dispatches a function-button key while the fragment is in edit mode; in any other mode it
	 * does nothing. Keys 1, 3, 5, 6 and 7 have two meanings chosen by workOnPlay: playback
	 * controls once a play-time picker has been opened, editing actions otherwise. Actions reach
	 * the engine through myapp.rtc.callShortMV or MyMediaPlayer.
	 */
	public void shortMVEvent( String key )
	{
		int i = 0;

		if ( mFather.mEditRecordStatus == 1 )
		{
				
				if (key.equals("hid")==true )
				{
					hideMVFunBnt();
					
				} 
				else if ( key.equals("0")==true )
	    		{
	    			logAndToast("下一页");
					// With 30 files, pages 0 and 1 exist. From page 1 the index becomes 2, and
					// 2*26=52>=30, so it wraps to 0. The lettered buttons are then rebuilt for the
					// new page, nextPage moves mBasemvVector along, and MyMediaPlayer playback is
					// stopped.
					int num = getFilesNum();
					if ( num>=1 )
				    {
						mEditPageIdx++;
						if ( mEditPageIdx*26>=num )
						{
							getFilesNum();

					    	mEditPageIdx = 0;
						}
						removeMVFbnt();
						createMediaBnt(mFather.mEditRecordStatus);
						nextPage();
						if ( myMediaPlayer != null )
						{	
							myMediaPlayer.onPause();
							myMediaPlayer.clearFiles();
						
						}
						mediaStatus = 0;
					
					}
				
	    		}
				else if ( key.equals("6")==true)
				{
					// While playing, key 6 saves the current frame; otherwise it starts a combine
					// of the list from getFilesForCombine.
					if ( workOnPlay>0 )
					{
				    	logAndToast("截取当前帧");
						myapp.rtc.callShortMV("",-1, 1, kSaveImage);
					
					} else
					{
						mFather.callEvents.onChangeSurface(10);
						List<String> list = getFilesForCombine();
						int num = list.size();
						String filepath = "";
						if ( num>0 )
						{
							if ( myapp != null )
							{
								if ( myapp.rtc != null )
								{
									// Output size table indexed by myapp.getResolution(); index 2,
									// for example, sends 1280 and 720. The screen size is sent
									// right after.
									int[][] win_reso = {
												        	{320, 240},    // QVGA
												            {640, 480},    // VGA
												            {1280, 720},   // HD (720p)
												            {1920, 1080},  // FHD (1080p)
												            {3840, 2160}	// UHD (4K)
											            };
									int idx = myapp.getResolution();
									int show_width = win_reso[idx][0];
									int show_height = win_reso[idx][1];
									myapp.rtc.callShortMV("",-1, 		show_width, kShowWidth);
									myapp.rtc.callShortMV("",-1, 		show_height, kShowHeight);
									myapp.rtc.callShortMV("",-1, 		mFather.screenWidth, kScreenWidth );
									myapp.rtc.callShortMV("",-1, 		mFather.screenHeight, kScreenHeight );
								
								}
							
							}
							if ( myapp != null )
							{
								if ( myapp.rtc != null )
								{
									// The whole ordered list is sent with mode 2, then the music
									// file with mode 1 if one was chosen, then a mode 1 call with
									// kBaseThread.
									if ( mStatus>0 )
										myapp.rtc.callShortMV("",2, -1, -1);
									for ( i=0; i<num; i++ )
									{
										filepath = list.get(i);
										myapp.rtc.callShortMV(filepath,2, -1, -1);
									}
									if ( mMusiceFilename.equals("")!=true )
									{
										myapp.rtc.callShortMV(mMusiceFilename, 1, -1, -1);
						
									}
									myapp.rtc.callShortMV("",1, -1, kBaseThread);
									mStatus = 1;
								}
							
							}
						
						}
						// The count is reported even when nothing was sent.
						logAndToast("开始合成: "+Integer.toString(num));
					}
	   
				}
				else if ( key.equals("1")==true)
				{
					// Key 1 toggles pause while playing. Otherwise it sends kBackgroundThread if a
					// batch has run. mRunType flips in both cases and feeds key 1's icon alpha.
					if ( myapp != null )
					{
						if ( myapp.rtc != null )
						{
							if ( workOnPlay>0 )
							{
								logAndToast("暂停");
								if ( mPause>0 )
									mPause = 0;
								else
									mPause = 1;
								myapp.rtc.callShortMV("",-1, mPause, kMVPause);
							
							} else if ( mStatus>0 )
							{
								logAndToast("全速运行");
	    						myapp.rtc.callShortMV("",-1, -1, kBackgroundThread);
							}
							
						}
					}
					if ( mRunType>0 )
					{
						mRunType = 0;
					} else
						mRunType = 1;
				}
				else if ( key.equals("3")==true)
	    		{
					if ( workOnPlay>0 )
					{
						logAndToast("下一帧");
						// Value 1 with kMVNext steps one way; key 5 sends 2 for the other
						// direction.
						myapp.rtc.callShortMV("",-1, 1, kMVNext);
					} else
					{
						logAndToast("插入视频");
						Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
			            intent1.setDataAndType(Uri.parse("/sdcard"), "*/*");
		        		mFather.startActivityForResult(intent1, REQUEST_CODE_OPEN_MV);

					}
				
	    		}
				else if ( key.equals("5")==true)
	    		{
					if ( workOnPlay>0 )
					{
						logAndToast("上一帧");
						myapp.rtc.callShortMV("",-1, 2, kMVNext);
					} else
					{
						logAndToast("插入背景音乐");
					    Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
			            intent1.setDataAndType(Uri.parse("/sdcard"), "*/*");
		        		mFather.startActivityForResult(intent1, REQUEST_CODE_OPEN_MUSIC);
	
					}
				
	    		}
				else if ( key.equals("7")==true)
	    		{
					if ( workOnPlay>0 )
					{
						logAndToast("旋转画面");
						myapp.rtc.callShortMV("",-1, 1, kRotation);
					} else
					{
						logAndToast("删除视频");
						// Key 7 when not playing: deleteBnt deletes the selected files on the
						// loaded page. Each lettered button still marked on the edit page then
						// gets a blank key and a white tint, so later touches cannot select it
						// again. If nothing was deleted and files exist, a confirmation dialog
						// opens instead; its confirm button sends kDeleteAll only if a batch has
						// run.
						int num = deleteBnt();
						if ( num>0 )
						{
							String k = "";
							FloatingActionButton bt = null;
							int nbtn = mvKeyList.size();
							boolean bcolor = false;
							int idx = 0;
							for ( i=0; i<nbtn; i++ )
							{
								k = mvKeyList.get(i);
								if ( k.equals("")==true )
									continue;
								bcolor = mvColorVector.get(i);
								if ( bcolor!=true )
									continue;
								bt = mvFBntList.get(i);
								if ( bt!=null && mFragLayout2 != null  )
								{
									if ( key.equals("7")==true )
									{
										idx = mEditPageIdx*26+i;
										mvKeyList.set(i, "");
										bt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFFFF")));
										logAndToast("shortMVEvent: delete success: idx="+Integer.toString(idx));
								
									}
								}
							
							}
						} else
						{
							if ( mBaselist.size()>0 )
							{
								AlertDialog.Builder builder = null;
								LinearLayout lay = null;
								lay = new LinearLayout(mActivity);
								builder = new AlertDialog.Builder( mActivity);
		                    	builder.setTitle("删除合成源所用文件，文件将无法恢复，确定吗?").setView(lay);
		                    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

		        					public void onClick(DialogInterface di, int i) {
		        						
											if ( myapp != null )
											{
												if ( myapp.rtc != null )
												{
													if ( mStatus>0 )
														myapp.rtc.callShortMV("",-1, 1, kDeleteAll);

												
												}
											
											}
		        		                             
		        					}
		        				});
		                    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

		        					public void onClick(DialogInterface di, int i) {
		        						
		        		                             
		        					}
		        				});
		                    	builder.show();
							
							}
						
						}
						
					
					}
				}
				else if ( key.equals("4")==true )
	    		{
	    	        // Key 4 toggles playback. mediaStatus flips first, so sdlPlay sees the new
	    	        // state.
	    	        mediaStatus = ((mediaStatus>0) ? 0 : 1);
					 MyApplication.test_log("shortMVEvent: mediaStatus="+Integer.toString(mediaStatus));

	    	        if ( mediaStatus>0 )
	    	        {
	    	        	logAndToast("播放视频");
						int[][] win_reso = {
					        	{320, 240},    // QVGA
					            {640, 480},    // VGA
					            {1280, 720},   // HD (720p)
					            {1920, 1080},  // FHD (1080p)
					            {3840, 2160}	// UHD (4K)
				            };
						if ( myapp != null )
						{
		        			if ( myapp.rtc != null )
		        			{
		        				int idx = myapp.getResolution();
								
		        				int show_width = win_reso[idx][0];
		        				int show_height = win_reso[idx][1];
		        			
	        					myapp.rtc.callShortMV("",-1, 		show_width, kShowWidth);
	        					myapp.rtc.callShortMV("",-1, 		show_height, kShowHeight);
	        					myapp.rtc.callShortMV("",-1, 		mFather.screenWidth, kScreenWidth );
	        					myapp.rtc.callShortMV("",-1, 		mFather.screenHeight, kScreenHeight );
	        				}
					
	    	            }
    		        	// The video view is opened in both play modes; shortMVProgress cmd 8 calls
    		        	// openVideoView(2) when playback reports its end.
    		        	VideoView vdo = null;
                        vdo = mFather.callEvents.openVideoView(1 );
                        if ( this.mPlayMode==0 )
                        {
                            String fname = "";
                            // The player is built once, with an empty file name, and reused; files
                            // are added for each play.
                            if ( myMediaPlayer==null )
                            {
                            	myMediaPlayer = new MyMediaPlayer(mContext);
		                		myMediaPlayer.setActivity(((Activity)(mFather.callEvents)));
		                	    MyApplication.test_log("shortMVEvent: testpath= "+fname);
		                	    myMediaPlayer.createMediaPlayer(vdo, fname);
                            	
                            }
    	            		List<String> list = getFilesAtPage();
                    		if ( list.size()>0 )
                    		{
                            	
                            	myMediaPlayer.addFiles(list);
                    		} else
                    		{
                       		    if ( mCurrentFilename.equals("")!=true )
                       		    {
                       		    	list = new ArrayList<>();
                       		    	list.add(mCurrentFilename);
                                	
                                	myMediaPlayer.addFiles(list);
                       		    	mCurrentFilename = "";
                       		    
                       		    } else
                       		    {
                       		        logAndToast("shortMVEvent: oldNum="+Integer.toString(myMediaPlayer.getFilesNum()));

	                                // Earlier files are cleared, then the edit page's marked
	                                // lettered buttons are used, which is the same fallback
	                                // sdlPlay takes.
	                                myMediaPlayer.clearFiles();
		                   			list = new ArrayList<>();
		    	        		    int nbtn = mvKeyList.size();
		    	        		    boolean bcolor = false;
		    	        		    String k = "";
		    	        		    for ( i=0; i<nbtn; i++ )
		    	        		    {
		    	        			    k = mvKeyList.get(i);
		    	        			    if ( k.equals("")==true )
		    	        				    continue;
		    	        			    bcolor = mvColorVector.get(i);
		    	        			    String filepath = getFilePath(mEditPageIdx*26+i );

		    	        			    if ( bcolor==true )
		    	        			    {
		    	        				    list.add(filepath);
		    	        			    }
		    	        		    
		    	        		    }
		    	        		    int fsize = list.size();
                           		    logAndToast("shortMVEvent: fileNum="+Integer.toString(fsize));

		    	            		if ( fsize>0 )
		                    		{
			                            	
			                            myMediaPlayer.addFiles(list);
		                    		} else
		                    		{
							    	    Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
							            intent1.setDataAndType(Uri.parse("/sdcard"), "*/*");
						        		mActivity.startActivityForResult(intent1, CallFragment.REQUEST_CODE_OPEN_FILE);
						        		workOnPlay = 1;
						        		renewMVFunBtn();

		    	        		    }
                       		    }
                    		
                    		}
                        	
                        }
                        else sdlPlay(1);
                        // mSnap gets view 0 while playing and -1 when stopped.
                        if ( mSnap != null )
                        {
                        	mSnap.setViewIdx(0);
                        }
                        
	    	        } else
	    	        {
	    	        	if ( myMediaPlayer != null && mPlayMode==0 )
	    	        	{
	    	        	    myMediaPlayer.onPause();
                            myMediaPlayer.clearFiles();

	    	        	} else
	    	        	{
	    	        		sdlPlay(0);
	    	        	}
	    	        	if ( mSnap != null )
	                    	mSnap.setViewIdx(-1);
	    	        	playing = 0;
					    
	    	        }
	    	    	
	    	        
	    		}
				else if ( key.equals("mr")==true )
	    		{
					// Key mr sends 1 with kMVQuick when a batch has run; mQuick only feeds the
					// toast.
					if ( myapp != null )
        			{
        				if ( myapp.rtc != null )
        				{
        					if ( mStatus>0 )
        					    myapp.rtc.callShortMV("", -1, 1, kMVQuick);
        				
        				}
    			
        			}		
        			mQuick++;
	    			if ( mQuick>=0 )
	    			    logAndToast("快进:"+Integer.toString(mQuick));
	    	        
	    		}
				else if ( key.equals("ml")==true )
	    		{
					// Key ml has two roles. After shortMVProgress cmd 6 set mPhotoFinished, it
					// sends kSaveImage, restores the quick1 icon and clears the flag. Otherwise it
					// sends 2 with kMVQuick and lowers mQuick.
					if ( mPhotoFinished>0 )
					{
		    			if ( myapp != null )
	        			{
	        				if ( myapp.rtc != null && mStatus>0 )
	        				    myapp.rtc.callShortMV("", -1, 1, kSaveImage);
				
	        			}							
		    	        
	     			    // The ml button is found through its key's index, which also indexes
	     			    // mFBntList.
	     			    int n = mFather.mKeyList.indexOf(key);
				        
		    			FloatingActionButton bt = mFather.mFBntList.get(n);
		    			
		    			if ( bt!=null && mFragLayout2 != null  )
		    			{
		    			    bt.setImageDrawable(mFather.getResources().getDrawable( R.drawable.quick1));
		    			
		    			}
	    				mPhotoFinished = 0;
	    				logAndToast("提取相片");

					} else
					{
		    			if ( myapp != null )
	        			{
	        				if ( myapp.rtc != null && mStatus>0 )
	        				    myapp.rtc.callShortMV("", -1, 2, kMVQuick);
					
	        			}
		    			mQuick--;
		    			if ( mQuick<=0 )
		    			    logAndToast("慢放:"+Integer.toString(mQuick));

					}
	    	        
	    		}
		}
	
	
	
	}

	/**
	 * Receives progress and completion reports. cmd <= 0 carries a percentage in pos for the
	 * progress bar (0 to 100; a negative pos is ignored). For positive cmd, ext is a file path: 1
	 * adds a finished clip as a new extra button, and both 1 and 3 tint the matching button
	 * yellow. 4, 5 and 6 store ext as the next one-shot source, and 6 also arms key ml. 8 closes
	 * the video view and resets the play flags so key 4 can start again.
	 */
	public void shortMVProgress( int pos, int cmd, String ext)
	{
		String file_path = "";
		FloatingActionButton bt = null;
		if ( cmd<=0 )
		{
			if ( pos>=0 && processBar != null )
			{
				processBar.setProgress(pos);
				if ( processView!=null )
				    processView.setText(Integer.toString(pos)+"%");
			
			}
		
		} else
		{
			if (cmd == 1 )
			{
				
				mCurrentFilename = ext;
				file_path = ext;
				if ( mExtMVlist == null )
				{
					mExtMVlist = new ArrayList<>();
				
				}
				mExtMVlist.add(file_path);
				// saveExtMv runs before the lookup, so findBtnByFilename finds the new extra
				// button when no base button on the shown page has the same path.
				saveExtMv( file_path );
				bt = findBtnByFilename(ext);
				if ( bt!=null )
					bt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF00")));
				logAndToast("转码完成!");
			
			} else if (cmd == 2 )
			{
				
				logAndToast("播放结束!");
			} else if ( cmd == 3 )
			{
				file_path = ext;
				bt = findBtnByFilename(ext);
				if ( bt!=null )
					bt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF00")));
				logAndToast("合成片段!");
			
			} else if ( cmd == 4 )
			{
				mCurrentFilename = ext;

				logAndToast("合成完成!");
			
			} else if ( cmd == 5 )
			{
				mCurrentFilename = ext;
				logAndToast("文件已删除!");
			
			}  else if ( cmd == 6 )
			{
				mCurrentFilename = ext;
				mPhotoFinished = 1;
				int n = mFather.mKeyList.indexOf("ml");
				
				bt = mFather.mFBntList.get(n);
				if ( bt!=null && mFragLayout2 != null  )
		    	{
		    	  	bt.setImageDrawable(mFather.getResources().getDrawable( R.drawable.distill));
		    			
		    	}
				logAndToast("相片已合成!");
			
			} else if ( cmd == 7 )
			{
				logAndToast("相片提取完成!");
			
			} else if (cmd ==8)
			{
				logAndToast("播放完成!");
				if ( myapp != null )
				{
					if ( myapp.rtc != null )
					{
						mFather.callEvents.openVideoView(2 );

					
					}
				
				}
				playing = 0;
				mediaStatus = 0;
			}
		
		
		}
	
	
	}
	/**
	 * Sets the icons and visibility of the fragment's function buttons to match mEditRecordStatus
	 * and workOnPlay. For key 1 it also writes an on/off state into mOEStatusVector at the same
	 * index as mKeyList: mRunType in edit mode, mRecordStatus otherwise. On shows as alpha 0.9 and
	 * off as 0.5. Buttons outside the fixed key set show only in edit mode.
	 */
	private void renewMVFunBtn()
	{
		int num = mFather.mKeyList.size();
		String key = "";
		FloatingActionButton bt = null;
		for ( int n=0; n<num; n++ )
		{
		    key = mFather.mKeyList.get(n);
		    bt = mFather.mFBntList.get(n);
			if ( bt!=null && mFragLayout2 != null  )
			{
				if ( key.equals("hid")==true )
				    continue;

				if ( key.equals("1")==true || key.equals("2")==true ||  key.equals("3")==true || key.equals("ang")==true
				|| key.equals("mm")==true ||  key.equals("Fn ")==true || key.equals("4")==true )
				{
					Drawable  drawable = null;
					if ( key.equals("1")==true )
					{
						if ( mFather.mEditRecordStatus == 1 )
					    {
							if ( workOnPlay>0 )
							{
								drawable = mFather.getResources().getDrawable( R.drawable.pause);

							} else
							{
								drawable = mFather.getResources().getDrawable( R.drawable.run);
								if ( mRunType>0 )
								{
								    bt.setAlpha(0.9f);
								    mFather.mOEStatusVector.set(n, true);
								
								} else
								{
									bt.setAlpha(0.5f);
									mFather.mOEStatusVector.set(n, false);
								
								}

							}
						
						} else
						{
							drawable = mFather.getResources().getDrawable( R.drawable.record);
							if ( mRecordStatus>0 )
							{
							    bt.setAlpha(0.9f);
							    mFather.mOEStatusVector.set(n, true);

							} else
							{
								bt.setAlpha(0.5f);
								mFather.mOEStatusVector.set(n, false);
							
							}
						
						}
					} else if ( key.equals("3")==true )
					{
						if ( mFather.mEditRecordStatus == 1 )
						{
							if ( workOnPlay>0 )
								drawable = mFather.getResources().getDrawable( R.drawable.right);
							else
							    drawable = mFather.getResources().getDrawable( R.drawable.mv);

						
						} else
							drawable = mFather.getResources().getDrawable( R.drawable.back);

					
					} else if ( key.equals("4")==true )
					{
						if ( mFather.mEditRecordStatus == 1 )
						    drawable = mFather.getResources().getDrawable( R.drawable.play);
						else
							drawable = mFather.getResources().getDrawable( R.drawable.camswitch);

					
					} else if ( key.equals("Fn ")==true )
					{
						drawable = mFather.getResources().getDrawable( R.drawable.landscape);

					
					} else if (key.equals("mm")==true)
					{
						drawable = mFather.getResources().getDrawable( R.drawable.mic);

					
					} else if ( key.equals("ang")==true ) 
					{
					
						drawable = mFather.getResources().getDrawable( R.drawable.snap);

					
					}

					if ( drawable!=null  )
					    bt.setImageDrawable(drawable );
				} else
				{
					Drawable  drawable = null;
					if ( key.equals("5")==true ) 
					{
						if ( workOnPlay>0 )
							drawable = mFather.getResources().getDrawable( R.drawable.left);

						else
							drawable = mFather.getResources().getDrawable( R.drawable.music);

					
					}
					else if ( key.equals("6")==true ) 
					{
						if ( workOnPlay>0 )
							drawable = mFather.getResources().getDrawable( R.drawable.distill);

						else
							drawable = mFather.getResources().getDrawable( R.drawable.release);

					
					}
					else if ( key.equals("7")==true ) 
					{
						if ( workOnPlay>0 )
							drawable = mFather.getResources().getDrawable( R.drawable.rotation);

						else
							drawable = mFather.getResources().getDrawable( R.drawable.delete);
					
					}

					if ( drawable!=null  )
					    bt.setImageDrawable(drawable );
					if ( mFather.mEditRecordStatus == 1  )
					{
						bt.setVisibility(View.VISIBLE);
						
					} else
					{
						bt.setVisibility(View.GONE);
					}
				}
			}
		
		}
	
	
	}
	/**
	 * Applies a change of mEditRecordStatus. Leaving edit mode tears down the lettered buttons,
	 * sliders, bar, lists and extra clips, and resets mPage. Entering edit mode builds the
	 * lettered grid and loads the first page with init when mBasemvVector is empty. It also
	 * requests screen capture if myapp reports inner recording, then shows or builds the bars.
	 */
	public void showMVFunBnt()
	{
		renewMVFunBtn();
		if ( mFather.mEditRecordStatus == 0 )
		{
			MyApplication.test_log("showMVFunBnt: removeMVElement");
			removeMVElement();
			MyApplication.test_log("showMVFunBnt: clearMVLIst");
			
			clearMVLIst();
			MyApplication.test_log("showMVFunBnt: ok");

			mPage = 0;
					
		} else
		{
			createMediaBnt(mFather.mEditRecordStatus);
			// init runs only while no page is loaded; a non-empty vector means paging has already
			// begun.
			if ( mBasemvVector.size()==0 )
			    init();
			if ( mSCServiceIntent==null && myapp.getInterRecord()>0 )
				mFather.callEvents.onCreateCapture(0);
		
			if ( processBar != null )
			{
				if ( mFather.mEditRecordStatus == 0 )
				{
					processBar.setVisibility(View.GONE);
					if ( processView!=null )
						processView.setVisibility(View.GONE);
					if ( voiceSlider != null )
					    voiceSlider.setVisibility(View.GONE);
					if ( audioSlider != null )
					    audioSlider.setVisibility(View.GONE);

					
				} else
				{
					processBar.setVisibility(View.VISIBLE);
					if ( processView!=null )
						processView.setVisibility(View.VISIBLE);
					if ( voiceSlider != null )
					    voiceSlider.setVisibility(View.VISIBLE);
					if ( audioSlider != null )
					    audioSlider.setVisibility(View.VISIBLE);

				}
			} else
			{
				// With no progress bar yet, the sliders are built and shown, then the bar and its
				// percent label go into one horizontal row. For a 1080 by 1920 screen, the bar is
				// 648 wide, 216 from the left and 1680 from the top.
				createSeekBar(1);
	    		if ( mFragLayout2 != null  )
    			{
	    			LinearLayout lay = null;
	    			LinearLayout.LayoutParams layParam = null;
	    			int barWidth = 0;
	    			ShapeDrawable shapeDraw = null;
			        lay = new LinearLayout(mContext);
		            lay.setOrientation(LinearLayout.HORIZONTAL);
			        barWidth=mFather.screenWidth*3/5;
			        layParam = new LinearLayout.LayoutParams(barWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

			        int barTop = mFather.screenHeight*7/8;
			        layParam.topMargin = barTop;
			        layParam.leftMargin = mFather.screenWidth*1/5;
				    shapeDraw = new ShapeDrawable(new OvalShape());
		            shapeDraw.setIntrinsicHeight(50);
		            shapeDraw.setIntrinsicWidth(50);
		            shapeDraw.getPaint().setColor(Color.WHITE);
	    		    processBar = new SeekBar(mContext);
		            processBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		            { 
		            	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {   
		            	
		                }  
		            	public void onStartTrackingTouch(SeekBar seekBar) {   
		                }   
		                // The position is sent only when the drag ends, as 0 to 100 with
		                // kMVProgress; shortMVProgress moves the same bar while media runs.
		                public void onStopTrackingTouch(SeekBar seekBar) {
		                	int pos = seekBar.getProgress();
		                	
	    	    			if ( myapp != null )
	                    	{
	    	    				if ( myapp.rtc != null )
	    	    				{
	    	    					myapp.rtc.callShortMV("",-1, pos, kMVProgress);
	    	    					
	    	    				}
		    			
	                    	}
		                	
		                }
		    		
		            });
		            processBar.setMax(100);
		            processBar.setProgress(0);
		            processBar.setThumb(shapeDraw);
		            processBar.setLayoutParams(layParam);
		            lay.addView(processBar);
		            processView = new TextView(mContext);
		            processView.setTextColor(Color.WHITE);
		            processView.setTextSize(10);
		            processView.setWidth(100);
		            layParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		            barTop = mFather.screenHeight*7/8;
			        layParam.topMargin = barTop;
			        layParam.leftMargin = 0;
		            processView.setLayoutParams(layParam);
		            lay.addView(processView);
		            processLayout = lay;
		            mFragLayout2.addView(lay);
	        
	    		}
			
			}
		
		
		}
		// This tail also runs after the teardown above. When leaving edit mode it stops
		// MyMediaPlayer, clears the snap view index and resets mediaStatus.
		if ( mFather.mEditRecordStatus == 0 )
		{
			
			if ( myMediaPlayer != null )
			{
				myMediaPlayer.onPause();
                myMediaPlayer.clearFiles();
                if (mSnap != null )
                	mSnap.setViewIdx(-1);

			}
			mediaStatus = 0;
			mFather.mEditRecordStatus=0;
			if ( mRunType>0 )
			{
	    		if ( myapp != null )
    	    	{
    				if ( myapp.rtc != null )
    				{
    				    if ( mStatus>0 )
    						myapp.rtc.callShortMV("",-1, -1, kBackgroundThread);
    					
    				}
	    			
    	    	}
			
				// mRunType is positive inside this branch, so the toggle sets it to 0.
				if ( mRunType>0 )
				{
					mRunType = 0;
				} else
					mRunType = 1;
				
			}
		
		}
		
	
	}
	/**
	 * Detaches the lettered buttons and nulls their three lists. createMediaBnt creates new lists
	 * when it finds them null.
	 */
	private void removeMVFbnt()
	{
		FloatingActionButton bt = null;
		int i = 0;
		int num = mvFBntList.size();
		
		for ( i=0; i<num; i++ )
		{
			bt = mvFBntList.get(i);
			if ( bt==null )
				continue;
		
			if ( mFragLayout2 != null )
			    mFragLayout2.removeView(bt);
	
		
		}
		mvFBntList = null;
		mvKeyList = null;
		mvColorVector = null;
	
	}
	/**
	 * Setting the sliders and the bar to null is what makes createSeekBar and showMVFunBnt build
	 * them again on the next entry to edit mode.
	 */
	private void removeMVElement()
	{
		
		if ( mvFBntList != null  )
		{
			removeMVFbnt();
		
		}
		if ( voiceSlider != null && voiceLayout != null )
		{
			voiceLayout.removeView(voiceSlider);
			mFragLayout2.removeView(voiceLayout);
		    voiceSlider = null;
		    voiceLayout = null;

		}
		if ( audioSlider != null && audioLayout != null )
		{
			audioLayout.removeView(audioSlider);
			mFragLayout2.removeView(audioLayout);
			audioSlider = null;
			audioLayout = null;

		}
		if ( processBar != null && processLayout != null )
		{
			processLayout.removeView(processBar);
			if ( processView != null )
			    processLayout.removeView(processView);
			mFragLayout2.removeView(processLayout);
			processBar = null;
			processView = null;
			processLayout = null;

		}

	
	}
	
	/**
	 * The extra buttons are removed from the layout and from extMVFBntList, in step with
	 * mExtmvVector.
	 */
	private void clearMVLIst()
	{
		int n = 0;
		if ( mExtMVlist != null  )
		{
			mExtMVlist = null;
		
		}
		if ( mBaselist != null  )
		{
			// With mBaselist null, the next getFilesNum enumerates the folder again.
			mBaselist = null;
		
		}
		if ( mMVlist != null  )
		{
			// mMVlist is cleared in place, not nulled, because getResult and getFilesForCombine
			// call methods on it without a null check.
			mMVlist.clear();

		
		}
		if ( mSelectlist != null  )
		{
			mSelectlist = null;
		
		}
		if ( mExtmvVector != null  )
		    mExtmvVector.clear();
		if ( mBasemvVector != null  )
			mBasemvVector.clear();
		FloatingActionButton bt = null;
		int num = extMVFBntList.size();
		
		for ( n=0; n<num; n++ )
		{
			bt = extMVFBntList.get(n);
			if ( bt==null )
				continue;
		
			if ( mFragLayout2 != null )
			    mFragLayout2.removeView(bt);
		
		}
		extMVFBntList.clear();
	
	}
	/**
	 * Builds one lettered button, cyan at half alpha. Its touch listener consumes every event; on
	 * ACTION_UP it flips the button's entry in mvColorVector and the selected flag of the matching
	 * mBasemvVector entry. A selected button turns red at full alpha. A button whose key was
	 * blanked by key 7 turns white instead and stays unselected.
	 */
	private FloatingActionButton createMVBnt(int buttonSize)
	{
 		Activity activity = ((Activity)(mFather.callEvents));
		FloatingActionButton floatingButton = new FloatingActionButton(activity);
		ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(buttonSize, buttonSize);
		floatingButton.setLayoutParams(mlp);
		
		floatingButton.setCompatElevation(5);
		floatingButton.setRippleColor(Color.parseColor("#FFFFFFFF"));
		floatingButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF13C6DA")));
        floatingButton.setSize(FloatingActionButton.SIZE_MINI);
        floatingButton.setAlpha(0.5f);
    
		
        floatingButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motionEvent) {
					FloatingActionButton bt = (FloatingActionButton)v;
                    int idx = mvFBntList.indexOf(bt);
                    if ( idx<0 )
                    	return true;
                    // position of this button's entry across all pages
                    int vidx = (mPage-1)*26+idx;
  		            // Example: mPage 2 and button 4 give entry 30. The entry is read for every
  		            // action, not only ACTION_UP.
  		            ExtMvData mv = mBasemvVector.get(vidx);
  		            
                    switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                            {
                            	boolean bcolor = false;
                            	String name = "";
                            	name = mvKeyList.get(idx);
                            	if ( name.equals("")==true )
                            	{
                            				
                            		bt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFFFF")));	
                            		
                            	}else
                            	{
                            		bcolor = !(mvColorVector.get(idx));
		                            if ( bcolor==true )
		                            {
		                            	bt.setAlpha(1.0f);
		                            	bt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFF0000")));
		                            	
		                            } else
		                            {
		                            	bt.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF13C6DA")));
		                            	bt.setAlpha(0.5f);
		                            
		                            }
		      		                mvColorVector.set(idx, bcolor);
		      		                
		      		                mv.selected = bcolor;
                            	
                            	}
                            
                            }
                            		
                            break;
                    }
                    return true;
            }

    });
		   
		return floatingButton;
	
	}
	/**
	 * Lays out lettered buttons for edit page mEditPageIdx: one per remaining file, capped at 26
	 * (letters a to z). Cells are 250 by 150, starting at a quarter of the width in portrait or a
	 * sixth in landscape, and at an eighth of the height. New buttons are appended when the lists
	 * already exist. Returns 0 in every case.
	 */
	public int createMediaBnt(int editstatus)
	{
		int num = 0;
		int i = 0;
        int 	x = 0;
        int 	y = 0;
		
		num = getFilesNum();
		logAndToast("createMediaBnt: num="+Integer.toString(num));

		// buttons still to show on the current edit page
		num = num-mEditPageIdx*26;
		// Nothing is left for this page, so no buttons are created.
		if ( num<1 )
			return 0;
		
        x = (myapp.mLandscape==0) ? mFather.screenWidth/4:mFather.screenWidth/6;
        y = mFather.screenHeight/8;
    
		if ( mvFBntList == null )
			mvFBntList = new ArrayList<FloatingActionButton>();
		if ( mvKeyList == null )
			mvKeyList = new ArrayList<String>();
		if ( mvColorVector == null )
			mvColorVector = new Vector<Boolean>();
        int nw = (mFather.screenWidth-x)/250;
        int nh = (mFather.screenHeight-y)/150;
		
		boolean bfor = false;
		String key = "abcdefghijklmnopqrstuvwxyz";
		
		for ( int row=0; row<nh; row++ )
		{
			for ( int col=0; col<nw; col++ )
			{
				// i counts the buttons made so far and picks the next letter; the 26 cap keeps
				// substring inside the alphabet.
				String name = key.substring(i, i+1);
			
				logAndToast("createMediaBnt: num="+Integer.toString(num));

				i++;
				FloatingActionButton floatingButton  =  createMVBnt(100);

				Drawable drawable = new TextDrawable(name, 30, mFontColor, null);
				floatingButton.setImageDrawable(drawable );

				mvFBntList.add(floatingButton);
				mvKeyList.add(name );
				mvColorVector.add(false );
				mFragLayout2.addView(floatingButton);

		    	// Example: 1080 by 1920 portrait with 30 files on page 1 leaves 4, with nw=3.
		    	// Buttons a, b, c fill row 0 and d starts row 1 at (270, 390).
		    	int btnX = x+250*col;
		        int btnY = y+150*row;
		        floatingButton.setX(btnX);
		        floatingButton.setY(btnY);
			
				if ( i>=num || i>=26 )
				{
					bfor = true;
					break;
				}
				logAndToast("createMediaBnt: count="+Integer.toString(i));
			}
			if ( bfor )
				break;
		}
		return 0;
    }
	/**
	 * Builds the voice and music sliders, each in its own horizontal row. They are rotated 270
	 * degrees so they stand vertical, with range 0 to 128 starting at 64. Every progress change is
	 * sent immediately, voice with kVolume0 and music with kVolume1. For a 1080-wide screen, bars
	 * are 648 wide with left margins 592 and 692, 40 below mid-height. When both exist, options 1
	 * only shows them.
	 */
	public void createSeekBar(int options)
	{
		int barWidth = 0;
		ShapeDrawable shapeDraw = null;
		if ( mFragLayout2 != null  )
		{
		
    		if ( voiceSlider==null || audioSlider==null )
    		{
    	        LinearLayout lay = null;
    	        LinearLayout.LayoutParams layParam = null;
    	        lay = new LinearLayout(mContext);
    	        lay.setOrientation(LinearLayout.HORIZONTAL);
    	        barWidth=mFather.screenWidth*3/5;
    	        layParam = new LinearLayout.LayoutParams(barWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    	        int barTop = 40+mFather.screenHeight/2;

    	        layParam.topMargin = barTop;
    	        layParam.leftMargin = mFather.screenWidth-barWidth+160;
    		    shapeDraw = new ShapeDrawable(new OvalShape());
                shapeDraw.setIntrinsicHeight(50);
                shapeDraw.setIntrinsicWidth(50);
                shapeDraw.getPaint().setColor(Color.WHITE);
                if ( voiceSlider==null )
                {
		            voiceSlider = new SeekBar(mContext);
		            voiceSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
		            	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {   
		             		logAndToast("voice :"+Integer.toString(progress));
	    	    			if ( myapp != null )
	                    	{
	    	    				if ( myapp.rtc != null )
	    	    				{
	    	    					myapp.rtc.callShortMV("",-1, 		progress, kVolume0);
	    	    					
	    	    				}
		    			
	                    	}
		                    
		                }  
		            	public void onStartTrackingTouch(SeekBar seekBar) {   
		                }   
		                public void onStopTrackingTouch(SeekBar seekBar) {
		                    
		                }
		    		
		    		});
		    		voiceSlider.setRotation(270);
		            voiceSlider.setMax(128);
		            voiceSlider.setProgress(64);
		            voiceSlider.setThumb(shapeDraw);
		            voiceSlider.setLayoutParams(layParam);
		            lay.addView(voiceSlider);
		        
                }
		        LinearLayout lay1 = new LinearLayout(mContext);
		        lay1.setOrientation(LinearLayout.HORIZONTAL);
		        layParam = new LinearLayout.LayoutParams(barWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

		        barTop = 40+mFather.screenHeight/2;

		        layParam.topMargin = barTop;
		        layParam.leftMargin = mFather.screenWidth-barWidth+260;
			    shapeDraw = new ShapeDrawable(new OvalShape());
                shapeDraw.setIntrinsicHeight(50);
                shapeDraw.setIntrinsicWidth(50);
                shapeDraw.getPaint().setColor(Color.WHITE);
                if ( audioSlider==null )
                {
		            audioSlider = new SeekBar(mContext);
		            audioSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
		            	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {   
		              		logAndToast("music :"+Integer.toString(progress));
	    	    			if ( myapp != null )
	                    	{
	    	    				if ( myapp.rtc != null )
	    	    				{
	    	    					myapp.rtc.callShortMV("",-1, 		progress, kVolume1);
	    	    					
	    	    				}
		    			
	                    	}
		                    
		                }  
		            	public void onStartTrackingTouch(SeekBar seekBar) {   
		                }   
		                public void onStopTrackingTouch(SeekBar seekBar) {
		                    
		                }
		    		
		    		});
		    		audioSlider.setRotation(270);
		            audioSlider.setMax(128);
		            audioSlider.setProgress(64);
		            audioSlider.setThumb(shapeDraw);
		            audioSlider.setLayoutParams(layParam);
		            lay1.addView(audioSlider);
		        
                }

                voiceLayout = lay;
                audioLayout = lay1;
		        mFragLayout2.addView(lay);
		        mFragLayout2.addView(lay1);
    		
    		}
    		
			if ( options==1 )
			{
		        voiceSlider.setVisibility(View.VISIBLE);
		        audioSlider.setVisibility(View.VISIBLE);
			
			}
     	    
		}
	
	}
	/**
	 * Stores the folder that later enumerations read instead of the default. It is also saved in
	 * myapp, where enumerateFolder looks when the field is empty.
	 */
	public void addComposeFilename(String file)
	{
		mComposePath = file;
		myapp.setComposePath(file);
	}
	/**
	 * Ignores paths that do not exist. Otherwise it sends the oldest base file with mode 6, the
	 * new file with mode 3, then a mode 1 call with kTranscodeThread. The extra-clip button is
	 * added by shortMVProgress on cmd 1, not here.
	 */
	public void addExtMVFileName( String filename )
	{
		File tfile = new File(filename );
		if ( tfile.exists() )
		{
			mExtmvFilename = filename;

			if ( myapp != null )
			{
				if ( myapp.rtc != null )
				{
					if ( mStatus>0 )
						myapp.rtc.callShortMV("",2, -1, -1);

					String baseFileName = getBaseFileName();
				    myapp.rtc.callShortMV(baseFileName,6, -1, -1);
					myapp.rtc.callShortMV(filename,3, -1, -1);
					myapp.rtc.callShortMV("",1, -1, kTranscodeThread);
					mStatus = 1;
				}
		
			}
		
		}
	
	
	}
	
	/**
	 * Builds a draggable, selectable extra-clip button. ACTION_DOWN stores the offset between the
	 * view and the raw touch point. ACTION_MOVE puts the view at touch plus offset, clamped inside
	 * the parent minus layout margins; a 1080-wide parent with a 100-wide button and zero margins
	 * keeps x within 0 to 980. ACTION_UP flips the entry's selected flag, so finishing a drag also
	 * toggles it.
	 */
	private FloatingActionButton createMVBnt2(int buttonSize)
	{
 		Activity activity = ((Activity)(mFather.callEvents));
		FloatingActionButton floatingButton = new FloatingActionButton(activity);
		ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(buttonSize, buttonSize);
		floatingButton.setLayoutParams(mlp);
		
		floatingButton.setCompatElevation(5);
		floatingButton.setRippleColor(Color.parseColor("#FFFFFFFF"));
		floatingButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF13C6DA")));
        floatingButton.setSize(FloatingActionButton.SIZE_MINI);
        floatingButton.setAlpha(0.5f);
    
        floatingButton.setOnTouchListener(new View.OnTouchListener() {
    	    @Override
    	    public boolean onTouch(View view, MotionEvent event) {
    	        // 在按钮触摸事件中允许拖动按钮
    	    	FloatingActionButton button = (FloatingActionButton)view;
                int idx = extMVFBntList.indexOf(button);
                if ( idx<0 )
                	return true;
    	        ExtMvData mv = mExtmvVector.get(idx);
    	        final ViewGroup.MarginLayoutParams parentParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

    	        switch (event.getAction()) {
    	            case MotionEvent.ACTION_DOWN:
    	            	// 记录按下时的RawX和RawY
    	            	downRawX = event.getRawX();
    	            	downRawY = event.getRawY();

    	            	// 记录按钮当前总的位置
    	            	dX = view.getX() - downRawX;
    	            	dY = view.getY() - downRawY;
    	                break;
    	            case MotionEvent.ACTION_MOVE:
    	            	// 获取按钮宽高
    	            	int viewWidth = view.getWidth();
    	            	int viewHeight = view.getHeight();

    	            	// 获取控件父视图的宽高
    	            	View viewParent = (View) view.getParent();
    	            	int parentWidth = viewParent.getWidth();
    	            	int parentHeight = viewParent.getHeight();

    	        		// 处理按钮拖动后超出边界的问题
    	            	float newX = event.getRawX() + dX;
    	            	newX = Math.max(parentParams.leftMargin, newX);
    	            	newX = Math.min(parentWidth - viewWidth - parentParams.rightMargin, newX);

    	            	float newY = event.getRawY() + dY;
    	            	newY = Math.max(parentParams.topMargin, newY);
    	            	newY = Math.min(parentHeight - viewHeight - parentParams.bottomMargin, newY);

    	        		view.animate()
	            	    .x(newX)
	                    .y(newY)
	                    .setDuration(0)
	                    .start();

    	                break;
    	            case MotionEvent.ACTION_UP:
                       	String name = "";
                       	boolean bcolor = false;
    	            	// The cast relies on the TextDrawable that saveExtMv sets.
    	            	name = ((TextDrawable) button.getDrawable()).getText();
		                bcolor = !(mv.selected);
		                if ( bcolor==true )
		                {
		                	button.setAlpha(1.0f);
		                	button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFF0000")));
		                	
		                } else
		                {
		                	button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF13C6DA")));
		                	button.setAlpha(0.5f);
		                
		                }
	      		                
	      		        mv.selected = bcolor;
                		break;
    	        }
    	        return true;
    	    }
    	});
		   
		return floatingButton;
	
	}
	/**
	 * Adds an extra-clip button labelled 10 plus its index (the first is 10, the second 11) at the
	 * spawn point below the grid. Its unlinked entry goes at the same index in mExtmvVector, and
	 * that index is returned. getOrgXY runs again first, so the spawn point follows the current
	 * screen size.
	 */
	private int saveExtMv(String path)
	{
		int idx = 0;
		String name = "";
		if ( mExtmvVector == null )
			mExtmvVector = new Vector<ExtMvData>();
		idx = mExtmvVector.size();
        
	    int i = idx;
		name = Integer.toString(10+i);

		getOrgXY();
		FloatingActionButton floatingButton  =  createMVBnt2(100);

		Drawable drawable = new TextDrawable(name, 30, mFontColor, null);
		floatingButton.setImageDrawable(drawable );

		extMVFBntList.add(floatingButton);
		mFragLayout2.addView(floatingButton);

    	int btnX = m_un_inset_x;
        int btnY = m_un_inset_y;
        floatingButton.setX(btnX);
        floatingButton.setY(btnY);

        ExtMvData mv = new ExtMvData();
        mv.filepath = path;
        mv.btn = floatingButton;
        mv.idx = i;
        mv.deleted = 0;
        mv.selected = false;
        mv.pageIdx = -1;
        mv.preIdx = -1;
        mv.nextIdx = -1;
        
        mExtmvVector.add(mv);
        return i;
	}


	/**
	 * Runs page bookkeeping in three steps. First it links undeleted extra clips that sit above
	 * the spawn line, and are unbound or bound to the page being left (mPage-1), to nearby base
	 * buttons. Next, when idx is not negative and mStart=mPage*26 is past the last file, it builds
	 * mMVlist and restarts at page 0 with a fresh enumeration. Last, it sets extra-clip
	 * visibility. Returns the file count.
	 */
	public int getResult(int idx)
    {
    	int num = mBaselist.size();

    	
    	// With no files, nothing is linked or shown, and idx is ignored.
    	if ( num<=0 )
    	{
    	    return num;
    	
    	}
			
		int num2 = mExtmvVector.size();
    	if ( num2>0 )
    	{
    		getOrgXY();
    		num2 = mExtmvVector.size();
    		for ( int n=0; n<num2; n++ )
    		{
    			int x1 = 0, y1 = 0;
    			int x2 = 0, y2 = 0;
    			int dx = 0, dy = 0;
    			int k = 0;


    			ExtMvData e = mExtmvVector.get(n);
    			FloatingActionButton eb = e.btn;
    			int pageIdx = e.pageIdx;
    			int del = e.deleted;
    			x1 = (int)eb.getX();
    			y1 = (int)eb.getY();
    			// A clip dragged back below the spawn line is unlinked from any page.
    			boolean below = y1>m_un_inset_y;
    			if ( del>0 )
    				continue;
    			if ( below == true )
    			{
    				e.pageIdx = -1;
    				continue;

    			}
    			// a button bound to another page is not linked again here
    			if ( pageIdx!=(mPage-1) && pageIdx>=0 )
    				continue;

    			
    			int num3 = mBasemvVector.size();
    			k = (mPage-1)*26;
    			for ( ; k<num3; k++ )
    			{
    				ExtMvData e2 = mBasemvVector.get(k);
    				FloatingActionButton bt = e2.btn;
    				
    				x2 = (int)bt.getX();
    				y2 = (int)bt.getY();
    				dx = x2-x1;
    				dy = y2-y1;
    				// Near means under 200 px apart horizontally and 50 px vertically. A positive
    				// dx puts the base button to the right, so the clip comes before that file.
    				// For example, a clip at x=300 and a base button at x=420 give dx=120,
    				// clip.nextIdx=k and base.preIdx=n. Otherwise the clip follows the file.
    				if ( Math.abs(dx)<200 && Math.abs(dy)<50 )
    				{
    					e.pageIdx = mPage-1;
    					
    					if ( dx>0 )
    					{
    						e.nextIdx = k;
    						e2.preIdx = n;
    					
    					} else
    					{
    					    e.preIdx = k;
    					    e2.nextIdx = n;
    					
    					}
    					
    				}
    				// At most 26 entries of the page are examined.
    				if ( k-(mPage-1)*26>=25 )
    					break;
    			
    		
    			}
    			
    		
    		}
    	
    	
    	
    	}
    	// A negative idx asks for linking only; getFilesForCombine uses it this way.
    	if ( idx<0 )
    		return num;
    	int i = 0;
    	ExtMvData mv = null;
    	int btnX = 0, btnY = 0;

    	// This is the page after the one being left; starting beyond the last file means every
    	// page has been visited.
    	mStart = mPage*26;
    	if ( mStart>=num )
    	{
    		mMVlist.clear();
    		int num3 = mBasemvVector.size();
    		int i2 = 0;
    		int ndeleted = 0;
    		// count of deleted entries seen so far
    		int ndelsum = 0;
    		int fileIdx = 0;
    		
    	    for ( i2=0; i2<num3; i2++ )
            {
    			
    		    mv = mBasemvVector.get(i2);
    		    ndeleted = mv.deleted;
    		    ndelsum = ndelsum+ndeleted;
    		    if ( ndeleted==0 )
    		    	mMVlist.add(mv.filepath);
    		    // Once a deletion has been seen, later files shift left by the number deleted so
    		    // far. The linked clip button is therefore moved 125 px right of the button at the
    		    // shifted slot. Example: entry 2 deleted and entry 4 linked to a following clip
    		    // gives ndelsum=1, k1=3, page 0, slot 3.
    		    if ( ndelsum>0 )
    		    {
    		    	int mvidx = 0;
   		        	int k1 = 0;
   		        	int page1 = 0;
    		    	// A preceding clip counts only for the very first file, and it is inserted at
    		    	// the front of mMVlist.
    		    	if ( mv.preIdx>=0 && i2==0 )
   		    		{
    		    	    ExtMvData ext = mExtmvVector.get(mv.preIdx);
   		    			FloatingActionButton eb = ext.btn;
   		    			k1 = i2-1;
   		    			// i2 is 0 and deleted here, so the first button of the page takes the clip.
   		    			k1 = Math.max(k1-ndelsum, 0);
   		        		fileIdx = k1;
   		        		page1 = fileIdx/26;
   		        		ext.pageIdx = page1;
   		        		fileIdx = k1%26;
               		    FloatingActionButton bt1 = mvFBntList.get(fileIdx);
               		    btnX = (int)bt1.getX()+125;
   		        		btnY = (int)bt1.getY();

  		            	eb.setX(btnX);
  		            	eb.setY(btnY);
   		    			
   		    			ndeleted = ext.deleted;
   		    			mvidx = 0;
   		    			
   		    			if ( ndeleted==0 )
   		    				mMVlist.add(mvidx, ext.filepath);
   		    			
   		    		} else if ( mv.nextIdx>=0 )
   		    		{
   		    		    ExtMvData ext = mExtmvVector.get(mv.nextIdx);
   		    			FloatingActionButton eb = ext.btn;

   		    			k1 = i2;
   		    			k1 = k1-ndelsum;
   		        		fileIdx = k1;
   		        		page1 = fileIdx/26;
   		        		ext.pageIdx = page1;
   		        		fileIdx = k1%26;
   		        		
               		    FloatingActionButton bt1 = mvFBntList.get(fileIdx);
               		    btnX = (int)bt1.getX()+125;
   		        		btnY = (int)bt1.getY();

  		            	eb.setX(btnX);
  		            	eb.setY(btnY);
   		    			
   		    			ndeleted = ext.deleted;
   		    			if ( ndeleted==0 )
   		    				mMVlist.add(ext.filepath);
   		    		
   		    		}		
    		    
    		    }else
    		    {
		        	if ( mv.preIdx>=0 && i2==0 )
		    		{
		    		    ExtMvData ext = mExtmvVector.get(mv.preIdx);
		    			
		    			ndeleted = ext.deleted;
		    			int mvidx = 0;
		    			if ( ndeleted==0 )
		    				mMVlist.add(mvidx, ext.filepath);
		    		} else if ( mv.nextIdx>=0 )
		    		{
		    		    ExtMvData ext = mExtmvVector.get(mv.nextIdx);
		    			
		    			ndeleted = ext.deleted;
		    			if ( ndeleted==0 )
		    				mMVlist.add(ext.filepath);
		    		
		    		}		
		    
		        }
            
            }
    		
            // Wraps to the start: mBasemvVector is replaced, so nextPage refills it from index 0
            // against a fresh mBaselist.
            mStart = 0;
            mPage = 0;
    	    mBasemvVector = new Vector<ExtMvData>();
    			
            num = enumerateFolder("");
    	
    	}
    	
    	num2 = mExtmvVector.size();
    	for ( i=0; i<num2; i++ )
        {
    	    mv = mExtmvVector.get(i);
    		int idx2 = mv.pageIdx;
    		int ndeleted = mv.deleted;
    		FloatingActionButton bt = mv.btn;
    		if ( bt!=null )
    		{
	        	// nextPage calls this before it increments mPage, so mPage here is the page about
	        	// to be loaded (0 after a wrap). Clips bound to that page stay visible.
	        	if ( (idx2!=mPage&&idx2>=0) ||ndeleted!=0 )
	        	{
	        		bt.setVisibility(View.GONE);
	        		
	        	} else
	        	{
	        		bt.setVisibility(View.VISIBLE);
	        		bt.setAlpha(0.5f);
	        		
	        	}
    		}
        
        }
		
		
		return num;
    }
	/**
	 * Advances the loaded page. getResult first links clips on the page being left and may wrap.
	 * Entries from mStart onward, up to 26 and no more than there are buttons, are then paired
	 * with buttons 0, 1, 2 and so on: new entries are appended, or old ones are reset with cleared
	 * links. Example with 30 files and mPage 1: entries 26 to 29 are appended and mPage becomes 2.
	 * The next call wraps, refills 0 to 25 and sets mPage to 1.
	 */
	public void nextPage()
    {
    	int i = 0;
    	int count = 0;
    	
    	int num = mBaselist.size();
    	if ( num>0 )
    	{

    	    i = 0;
    	    count = mPage-1;
    	    count = count*26;
    		
    	    mStart = count;
    	    int num2 = getResult(count);
    	
	    	i = mStart;
	    	int j = 0;
	    	int num3 = mBasemvVector.size();
	    	ExtMvData mv = null;
	    	for ( ; i<num2; i++, j++ )
	    	{
	    		if ( j>=26 || j>=mvFBntList.size() )
	    			break;
	    		String key = mBaselist.get(i);
	    		
				FloatingActionButton bt = mvFBntList.get(j);
				if ( i>=num3 )
				{
					mv = new ExtMvData();
			        mv.filepath = key;
			        mv.btn = bt;
			        mv.idx = i;
			        mv.deleted = 0;
			        mv.pageIdx = -1;
			        mv.preIdx = -1;
			        mv.nextIdx = -1;
			        
					mBasemvVector.add(mv);
					continue;
				}
	    		mv = mBasemvVector.get(i);
	    		mv.filepath = key;
		        mv.btn = bt;
		        mv.idx = i;
		        mv.deleted = 0;
		        mv.pageIdx = -1;
		        mv.preIdx = -1;
		        mv.nextIdx = -1;
	    	
	    	}
	    	logAndToast("mPage="+Integer.toString(mPage));

	    	mPage++;

    	}
    
    }
	/**
	 * Removes the file from disk only. Lists and entries are left as they are, which deleteBnt
	 * relies on to keep indices aligned.
	 */
	public void deletefile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            boolean res = file.delete();
            if (res) {
                System.out.println("文件删除成功");
            } else {
                System.out.println("文件删除失败");
            }
         
        } else {
            System.out.println("文件不存在");
        }
    }
  	/**
  	 * Marks selected, undeleted files on the current page deleted and removes them from disk. Entries are
  	 * kept rather than removed, so indices into mBaselist and the vectors stay aligned. Extra
  	 * clips count only when unbound or bound to the current page. Returns the number marked.
  	 */
  	public int deleteBnt()
  	{
  	    int i = 0;
  	    int num = 0;
  	    int num2 = mBaselist.size();
  	    if ( num2<=0 )
  	    	return num;
  	    int num3 = mBasemvVector.size();
		// The loaded page starts at (mPage-1)*26, and j caps the scan at 26 entries.
		int k = (mPage-1)*26;
  	    int j = 0;
    	for ( i=k; i<num2; i++, j++ )
    	{
			if ( j>=26 )
				break;
    		if ( i>=num3 )
    			continue;
    		
    		ExtMvData v = mBasemvVector.get(i);
    		boolean bfind = v.selected && v.deleted==0;
    		if ( bfind==true )
    		{
    			v.deleted = 1;
    			
    			deletefile(v.filepath);
    			num++;
    			
    		}
    	
    	}
    	num3 = mExtmvVector.size();

    	for ( i=0; i<num3; i++ )
    	{
    	    ExtMvData ext = mExtmvVector.get(i);
    		boolean bfind = ext.selected && ext.deleted==0;
    		if ( bfind==true )
    		{
    			int idx = ext.pageIdx;
    			if ( idx<0 || idx==(mPage-1) )
    			{
	    			ext.deleted = 1;
	    			
	    			deletefile(ext.filepath);
	    			num++;
    			}
    			
    		}
    	
    	}
  		    
  			return num;
  		
  	}
    /**
     * Collects selected, undeleted base files of the loaded page in index order, then selected,
     * undeleted extra clips that are unbound or bound to that page. With no files in mBaselist, it
     * returns the previous list unchanged, which is null before the first successful call.
     */
    public List<String> getFilesAtPage()
    {
    	boolean bcolor = false;
    	String key = "";
    	int i = 0;
    	int num = mBaselist.size();
    	if ( num<=0 )
    	{
    		return mSelectlist;
    		
    	}
    	if ( mSelectlist != null )
    	{
    		mSelectlist = null;
    	
    	}
    	
    	mSelectlist = new ArrayList<>();
	    int num2 = mBasemvVector.size();
		int k = (mPage-1)*26;
		for ( i=k; i<num; i++ )
		{
			if ( (i-k)>=26 )
				break;
			if ( i>=num2 )
				continue;
			ExtMvData m = mBasemvVector.get(i);
			bcolor = m.selected;
			int ndelete = m.deleted;
		    if ( bcolor==true && ndelete==0 )
		    {
		    	key = m.filepath;
		    	mSelectlist.add(key);
			
		    }
		
		}
    	int num3 = mExtmvVector.size();
    	for ( i=0; i<num3; i++ )
    	{
    	    ExtMvData ext = mExtmvVector.get(i);

    	    bcolor = ext.selected;

		    if ( bcolor!=true )
		    	continue;

		    key = ext.filepath;
    	    int pageIdx = ext.pageIdx; 
    	    int ndelete = ext.deleted;
		    if ( pageIdx<0 || pageIdx==(mPage-1) )
    	    {
		        if ( ndelete==0 )
		    	    mSelectlist.add(key);
    	    }
    	
    	}
		
		return mSelectlist;
    		
    }
    /**
     * Returns the oldest base file, which addExtMVFileName sends with mode 6. An empty list is
     * filled first, using enumerateFolder's folder rules starting from mBaseFilePath. With no
     * files at all, it returns the previous mBaseFilename, initially empty.
     */
    public String getBaseFileName()
    {
    	int num = mBaselist.size();
    	if ( num == 0 )
    	{
    		String folderPath = mBaseFilePath;
    	    if ( folderPath.equals("") == true )
    	    	folderPath = SDPATH+"/flashrtcs/flashrtc_record";
    	    if ( mComposePath.equals("") == true )
    	    	mComposePath = myapp.getComposePath();
    	    if ( mComposePath.equals("") != true )
    	    	folderPath = mComposePath;
    
    	    mBaseFilePath = folderPath;
    	    List<File> files = getFileList(folderPath);
    	    sortFileListByTime(files);
    	    
    	    for (File file : files) {
                if (file.isDirectory()) {
                    System.out.println("Directory: " + file.getName());
                } else {
                    System.out.println("File: " + file.getName());
                    String filepath = file.getAbsolutePath();
                    mBaselist.add(filepath);
                }
            }
    	    num = mBaselist.size();
    	
    	}
		if ( num>0  )
			mBaseFilename = mBaselist.get(0);

	    return mBaseFilename;
    
    }
    /**
     * Re-enumerates the folder. When mMVlist holds fewer paths than there are files, it runs
     * getResult(-1) to link extra clips without paging. If the count changed or mMVlist is still
     * short, it rebuilds mMVlist; otherwise the last built list is returned as is.
     */
    public List<String> getFilesForCombine()
    {
    	int num2 = 0;

    	int num0 = mBaselist.size();
    
    	// num0 keeps the count from before re-enumeration for the change test below.
    	mBaselist = null;
    	int num = enumerateFolder("");
    	num2 = mMVlist.size();
		if ( num2<num )
		{
			getResult(-1);
		
		}

    	if ( num!=num0 || num2<num )
    	{
    		mMVlist.clear();
    	    int num3 = mBasemvVector.size();

    		int i2 = 0;
    	    int ndeleted = 0;
    		
    	    // Iterating to the larger count also covers files that were enumerated but not yet
    	    // loaded into mBasemvVector. Example: 30 files with 26 entries loaded gives entries 0
    	    // to 25 plus plain paths 26 to 29.
    	    for ( i2=0; i2<Math.max(num, num3); i2++ )
            {
    	    	if ( i2<num3 )
    	    	{
		    		ExtMvData mv = mBasemvVector.get(i2);
		    		ndeleted = mv.deleted;
		    		if ( ndeleted==0 )
		    			mMVlist.add(mv.filepath);
		    		
    	    	
		    		if ( mv.preIdx>=0 && i2==0 )
		    		{
		    		    ExtMvData ext = mExtmvVector.get(mv.preIdx);
		    			
		    			ndeleted = ext.deleted;
		    			int mvidx = 0;
		    			if ( ndeleted==0 )
		    				mMVlist.add(mvidx, ext.filepath);
		    		} else if ( mv.nextIdx>=0 )
		    		{
		    		    ExtMvData ext = mExtmvVector.get(mv.nextIdx);
		    			ndeleted = ext.deleted;
		    			if ( ndeleted==0 )
		    				mMVlist.add(ext.filepath);
		    		
		    		}
    	    	} else
    	    	{
    	    		String filepath = mBaselist.get(i2);
		    		mMVlist.add(filepath);
    	    	
    	    	}
            
            }
    	
    	}

    	return mMVlist;
    
    }
    /**
     * Lists files directly in folderPath as absolute paths, unsorted and without touching any
     * field. A missing folder gives an empty list.
     */
    public List<String> getFilesByEnumerate(String folderPath) {
    	List<String> pathList = new ArrayList<>();
    	
        File folder = new File(folderPath);

        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        System.out.println("Directory: " + file.getName());
                    } else {
                        System.out.println("File: " + file.getName());
                        String filepath = file.getAbsolutePath();
                        pathList.add(filepath);
                    }
                }
            }
        } else {
            System.out.println("The folder does not exist or is not a directory.");
        }

    	return pathList;
    
    }
    /**
     * Finds the button showing a path. It searches the base entries of the loaded page first (from
     * index 0 when no page is loaded), then every extra clip. The first match wins, and the result
     * is null when nothing matches.
     */
    FloatingActionButton findBtnByFilename(String filepath)
    {
    	int i = 0;
	    int num2 = 0;
    	int idx = 0;

    	int num = mBaselist==null ? 0 : mBaselist.size();
		    
	    num2 = mBasemvVector.size();
		idx = (mPage==0) ? 0:((mPage-1)*26);
		for ( i=idx; i<num; i++ )
		{
			if ( (i-idx)>=26 )
				break;
			if ( i>=num2 )
				continue;
			ExtMvData m = mBasemvVector.get(i);
		    String key = m.filepath;
		    FloatingActionButton kbt = m.btn;
		    if ( filepath.equals(key) )
		    	return kbt;
		
		}
    	int num3 = mExtmvVector.size();

    	for ( i=0; i<num3; i++ )
    	{
    	    ExtMvData ext = mExtmvVector.get(i);
		    String key = ext.filepath;
		    FloatingActionButton ebt = ext.btn;
		    if ( filepath.equals(key) )
		    {
		    	return ebt;
		    } 
    	
    	}
    	
    	return null;
    
    }
    
}
