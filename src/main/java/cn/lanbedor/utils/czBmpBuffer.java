/*
 * Keeps a tag-keyed cache of bitmaps held through soft references, so the garbage collector may
 * reclaim any of them when memory runs short. The lists asBmpName and asBmpObj share one index per
 * entry, and every add or remove changes both at the same index to keep them aligned. Each
 * appendBmp overload first calls getBmp, which drops an entry whose bitmap has been collected. So
 * a non-empty tag is stored at most once, and a collected one is loaded again on the next append.
 */
package cn.lanbedor.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class czBmpBuffer {

	//bmp res type
	public static final int BMPTYPE_RESID = 1;
	public static final int BMPTYPE_RESNAME = 2;
	
	//bmp res array
	private ArrayList<String>	asBmpName = new ArrayList<String>();
	/**
	 * Entry i here belongs to the tag at index i of asBmpName.
	 */
	private ArrayList<SoftReference<Bitmap>>	asBmpObj = new ArrayList<SoftReference<Bitmap>>();
	private Context context;
	
	//construction
	public czBmpBuffer(Context ctx){
		context = ctx;
	}
	
	//append bmp obj instance
	public Boolean appendBmp(String tag, Bitmap bmpObj){
		Boolean rlt = true;
		
		// A tag that already holds a live bitmap keeps it and the call still returns true; the
		// bitmap passed in is not stored.
		if(bmpObj == null) rlt = false;
		else if(getBmp(tag)!=null) rlt = true;
		else{
			asBmpName.add(tag);
			asBmpObj.add(new SoftReference<Bitmap>(bmpObj));
			rlt = true;
		}
		return rlt;
	}
	
	//append bmp obj
	public Boolean appendBmp(String tag, int resid){
		Boolean rlt = true;
		
		// A resid of 0 returns false before any lookup or load.
		if(resid == 0) rlt = false;
		else if(getBmp(tag)!=null) rlt = true;
		else{
			asBmpName.add(tag);
			asBmpObj.add(new SoftReference<Bitmap>(tools.streamLoadBmp(context,resid)));
			rlt = true;
		}
		return rlt;
	}
	
	//append bmp obj, trying ".jpg" first and then ".png"
	public Boolean appendBmp(String tag, String res){
		Boolean rlt = true;
		
		String tempName = "";
		File file;
		
		// The path is res plus an extension; for res "a/b", a/b.jpg wins over a/b.png when both
		// exist, and false is returned when neither does.
		if (res==null || (res.equals(""))) return false;
		else {
			tempName = res+".jpg";
			file = new File(tempName);
			if (!file.exists()){
				tempName = res+".png";
				file = new File(tempName);
				if (!file.exists()){
					return false;
				}
			}
			
			if(getBmp(tag)!=null) return true;
			else{
				asBmpName.add(tag);
				asBmpObj.add(new SoftReference<Bitmap>(tools.streamLoadBmp(tempName)));
				rlt = true;
			}
		}
		return rlt;
	}

	//append bmp obj from the save dir, or queue a download when missing or outdated
	public Boolean appendBmp(String tag, String res, Context ct, czImgLoader _loader, int downType, int serverVersion){
		Boolean rlt = true;
		
		String tempName = "";
		File file;
		
		if (res==null || (res.equals(""))){
			rlt = false;
			return rlt;
		}
		// The file lives under FilePath.saveDirFile; the int stored under key res is compared with
		// serverVersion, so a stored 2 against a serverVersion of 3 counts as outdated.
		tempName = FilePath.saveDirFile + res;
		file = new File(tempName);
		int version = tools.dm_readInt("txDatas", res, ct);

		// A missing, still downloading or outdated file is handed, with _loader and downType, to
		// the PImageLoader singleton, and false is returned, so nothing is cached on this call.
		if (!file.exists() || PImageLoader.isDownLoading(res)  || version<serverVersion){
			rlt = false;
			PImageLoader loader = PImageLoader.getInstance();
			loader.appendObj(res, _loader, downType);
				
		}else{
			if(getBmp(tag)!=null){ 
				rlt = true;
			}else{
				asBmpName.add(tag);
				asBmpObj.add(new SoftReference<Bitmap>(tools.streamLoadBmp(tempName)));
				rlt = true;
			}
		}
		return rlt;
	}
	
	//append bmp obj from a full path
	public Boolean appendBmp2(String tag, String res){
		Boolean rlt = true;
		
		File file;
		
		// Unlike appendBmp(tag, res), res is used as the full path with no extension added.
		if (res==null || (res.equals(""))) return false;
		else {
			file = new File(res);
			if (!file.exists()){
				rlt = false;
				return rlt;
			}
			
			if(getBmp(tag)!=null) return true;
			else{
				asBmpName.add(tag);
				asBmpObj.add(new SoftReference<Bitmap>(tools.streamLoadBmp(res)));
				rlt = true;
			}
		}
		return rlt;
	}
	
	//get bmp obj by utag
	public Bitmap getBmp(String tag){

		SoftReference<Bitmap> bt = null;
		Bitmap bit = null;
		
		if (tag == null || (tag.equals(""))) return null;
		
		// Linear search by tag; only the first match is examined.
		for(int i=0;i<asBmpName.size();i++){
			if(asBmpName.get(i).equals(tag)){
				bt = asBmpObj.get(i);
				bit = bt.get();
				
				// A collected bitmap removes its entry at index i from both lists, so the next
				// append for this tag loads it again; removing inside the loop is fine because the
				// loop breaks right after.
				if (bit == null){
					asBmpName.remove(i);
					asBmpObj.remove(i);
				}
				break;
			}
		}
		return bit;
	}
	//get bmp obj by utag, reloading it from resName when it was collected
	public Bitmap getBmp(String tag, String resName){
		
		SoftReference<Bitmap> btSoft = null;
		Bitmap bt = null;
		if (tag == null || (tag.equals(""))) return null;
		
		for(int i=0;i<asBmpName.size();i++){
			if(asBmpName.get(i).equals(tag)){
				
				btSoft = asBmpObj.get(i);
				bt = btSoft.get();
				
				// When collected, the entry is dropped and reloaded through appendBmp(tag,
				// resName), which tries resName.jpg, then resName.png; if neither exists, the
				// following getBmp returns null.
				if (bt == null) {
					asBmpName.remove(i);
					asBmpObj.remove(i);
					appendBmp(tag, resName);
					bt = getBmp(tag);
					break;
				}
				
				break;
			}
		}
		
		return bt;
	}
	
	//everything shall be clean
	public void clearObjs(){
		// Empties both lists together, keeping their indexes aligned.
		asBmpName.clear();
		asBmpObj.clear();
		
		Bitmap tempBit = null;
		SoftReference<Bitmap> temp = null;
		
		for(int i=0;i<(asBmpObj.size());i++){
			temp = asBmpObj.get(i);
			tempBit = temp.get();
			if(tempBit != null && tempBit.isRecycled()) tempBit.recycle();
		}
		
		System.gc();
	}
}
