/*
 * Manages a versioned resource zip, the images and sound unpacked from it, and a private cache of
 * saved bitmaps. Startup goes through the constructor and loadRes, which look in the app files
 * directory for a zip newer than the recorded default. If there is none, loadNewestRes takes one
 * from the external Download folder or the bundled assets, unzips it beside itself and rebuilds
 * the singleton. The version in the zip name is kept in static fields that findSdkRes uses as its
 * baseline, and release resets them. Lookups such as loadImage and getOpeningSoundFd then search
 * the unpacked folders two levels deep.
 */
package com.elnovia.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.elnovia.sdk.common.BrowserLauncher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ResourceCache
{
    /**
     * cache file name
     */
    private static final String FILENAME = "game_cache";
    /**
     * resource name prefix
     */
    public static final String RES_PREFIX = "QbaoPay.Sdk.Res";
    /**
     * resource file extension
     */
    private static final String ZIP_EXT = ".zip";
    /**
     * default resource file version
     */
    public static String resVersion = "00000000";
    /**
     * default resource file name
     */
    public static String resFileName = RES_PREFIX + "_" + resVersion + ZIP_EXT;

    private static final String TAG = "CacheImage";

    // Single
    private static ResourceCache instance;

    // Kept open while its descriptor may be in use; closed on the next lookup or on release
    private static FileInputStream openingSoundStream;

    // Saved env
    private File cacheDir;
    private File resDir;

    // Cache resource directory
    private static final String SD_DOWNLOAD_DIR = "/Download/data/com.elnovia.sdk/";

    /**
     * Registers itself as the shared instance before anything else, so lookups can see it. With a
     * null context both directories stay null and the lookups return null.
     */
    public ResourceCache(Context context)
    {
        try
        {
            instance = this;
            if (context != null) {
                // saved image cache directory
                cacheDir = context.getFileStreamPath(FILENAME);
                // unpacked resource directory
                resDir = context.getFileStreamPath(RES_PREFIX);
                // loadRes may call loadNewestRes, which can construct another ResourceCache and
                // replace instance, so the singleton may not be this object when the constructor
                // returns.
                loadRes(context);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * load default resource file
     * @param context
     */
    public static void loadRes(Context context)
    {
        try
        {
            // findSdkRes returns only a zip strictly newer than the current resFileName: with the
            // default name, ..._00000001.zip qualifies but ..._00000000.zip does not.
            File f = ResourceCache.findSdkRes(context, context.getFilesDir());
            if (f == null)
            {
                // No newer zip is installed locally, so external storage and the assets are tried;
                // resFileName is logged unchanged.
                loadNewestRes(context);
                BrowserLauncher.log(TAG, "default res f null " + resFileName, true);
            }
            else
            {
                setDefaultRes(f.getName());
            }
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * set default res file name and version
     * @param resFN
     */
    public static void setDefaultRes(String resFN){
        if(TextUtils.isEmpty(resFN)) return;
        ResourceCache.resFileName = resFN;
        // Example: QbaoPay.Sdk.Res_00000003.zip loses .zip, is split on underscores, and the
        // second part, 00000003, becomes the version. The name needs an underscore; loadRes passes
        // names already accepted by isValidResFileName.
        resVersion = resFN.replace(ZIP_EXT, "").split("_")[1];
        BrowserLauncher.log(TAG, "default res=" + ResourceCache.resFileName, true);
    }

    public static void releaseResFile(String res)
    {
        BrowserLauncher.log(TAG, "release res file=" + res, true);
        if (TextUtils.isEmpty(res) == true) return;

        File f = new File(res);
        if (!f.exists()) return;
        BrowserLauncher.debug(TAG, "release res file is exists");

        String[] nv = f.getName().split("_");
        if(nv==null || nv.length<2) return;
        //check name again
        if(!RES_PREFIX.equals(nv[0])) return;
        try
        {
            // Unpacks into a RES_PREFIX folder next to the zip; for a zip in the app files
            // directory, that is the resDir folder the lookups scan.
            String destDir = f.getParentFile().getCanonicalPath() + File.separator + RES_PREFIX;
            BrowserLauncher.debug(TAG, "release res file to=" + destDir);
            BrowserLauncher.unzip(destDir, f);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as imageName plus .png under game_cache, creating the folder on first use
     * and overwriting a same-named file; loadAllImages reads these back keyed by imageName.
     */
    public void saveImage(Bitmap bmp, String imageName)
    {
        if (cacheDir.exists() == false) cacheDir.mkdir();

        String filePath = cacheDir.getAbsolutePath() + File.separator + imageName + ".png";
        File file = new File(filePath);

        BufferedOutputStream bufStream = null;
        try
        {
            bufStream = new BufferedOutputStream(new FileOutputStream(file));
            if (bufStream != null)
            {
                bmp.compress(Bitmap.CompressFormat.PNG, 80 , bufStream);
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (bufStream != null)
                {
                    bufStream.flush();
                    bufStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the shared instance on first call. Expects resDir to hold folders that hold the
     * files, and returns the first file whose name contains imageName, so btn also matches
     * btn_close.png. Returns null when resDir is missing or empty or nothing matches.
     */
    public static Bitmap loadImage(Context context, String imageName)
    {
        Bitmap resultBmp = null;
        BufferedInputStream bufStream = null;
        FileInputStream fileStream = null;
        try
        {
            if(instance==null) instance = new ResourceCache(context);
            if(instance.resDir==null || instance.resDir.exists()==false) return null;
            if(instance.resDir.listFiles()==null || instance.resDir.listFiles().length==0) return null;

            for(int i=0; i<instance.resDir.listFiles().length; i++) {
                //Get file on individual directories
                File itemfile = instance.resDir.listFiles()[i];
                // A plain file directly inside resDir has no listing; the resulting
                // NullPointerException is caught and the method returns null.
                for(int j=0; j<itemfile.listFiles().length; j++) {
                    File imageFile = itemfile.listFiles()[j];
                    if(imageFile !=null && imageFile.getName().contains(imageName))
                    {
                        fileStream = new FileInputStream(imageFile);
                        bufStream = new BufferedInputStream(fileStream);
                        resultBmp = BitmapFactory.decodeStream(bufStream);
                        return resultBmp;
                    }
                }
            }

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
        finally
        {
            // Runs even after the early return; both streams are closed once decodeStream has
            // produced the bitmap.
            try
            {
                if(bufStream!=null) bufStream.close();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }

            try
            {
                if(fileStream!=null) fileStream.close();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
        return resultBmp;
    }

    /**
     * Searches the same two-level layout as loadImage for a name containing opening_sound, and
     * requires the shared instance to exist already.
     */
    public static FileDescriptor getOpeningSoundFd()
    {
        if(instance.resDir==null || instance.resDir.exists()==false) return null;
        if(instance.resDir.listFiles()==null || instance.resDir.listFiles().length==0) return null;
        FileDescriptor fd = null;
        try {
            //Cycle through the directory
            for (int i = 0; i < instance.resDir.listFiles().length; i++) {
                //Get file on individual directories
                File itemfile = instance.resDir.listFiles()[i];
                for (int j = 0; j < itemfile.listFiles().length; j++) {
                    File soundFile = itemfile.listFiles()[j];
                    if (soundFile != null && soundFile.getName().contains("opening_sound")) {
                        // Only one sound stream stays open: the previous one is closed before
                        // being replaced, which invalidates any descriptor handed out earlier.
                        if (openingSoundStream != null) openingSoundStream.close();
                        openingSoundStream = new FileInputStream(soundFile);
                        fd = openingSoundStream.getFD();
                        return fd;
                    }
                }
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return fd;
    }

    /**
     * Decodes every file in game_cache into a map keyed by its name without .png, matching
     * saveImage. Returns null if the folder is missing and an empty map if it is empty; an
     * IOException ends the loop and returns what was read so far.
     */
    public Map<String, Bitmap> loadAllImages()
    {
        BufferedInputStream bufStream = null;
        FileInputStream fileStream = null;
        Map<String, Bitmap> bmpMaps = new HashMap<String, Bitmap>();

        if (cacheDir == null || cacheDir.exists() == false) return null;

        try
        {
            for (int i = 0; i < cacheDir.listFiles().length; i++)
            {
                File imageFile = cacheDir.listFiles()[i];
                fileStream = new FileInputStream(imageFile);
                bufStream = new BufferedInputStream(fileStream);
                Bitmap resultBmp = BitmapFactory.decodeStream(bufStream);
                // Closing the buffered stream also closes the file stream beneath it, so each file
                // is released before the next one is opened.
                bufStream.close();
                String imageName = imageFile.getName().replace(".png", "").trim();
                bmpMaps.put(imageName, resultBmp);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (bufStream != null) bufStream.close();
                if (fileStream != null) fileStream.close();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
        return bmpMaps;
    }

    public static void loadNewestRes(Context context)
    {
        BrowserLauncher.debug(TAG, "loadNewestRes---------");
        try{
            File localAppFilesDir = context.getFilesDir();
            File f = null;
            File localResFile = null;

            if(localAppFilesDir==null){
                BrowserLauncher.debug(TAG, "No available memory to load this app:" + context.getPackageName());
                return;
            }

            String localAppPath = localAppFilesDir.getAbsolutePath();
            File sdcardResPath = getSdCardResDir();
            if(sdcardResPath!=null && sdcardResPath.exists()){
                BrowserLauncher.debug(TAG, sdcardResPath.getAbsolutePath() + " is exist");
                f = ResourceCache.findSdkRes(context, sdcardResPath);
            }

            // A newer zip on external storage is copied into the files directory under the same
            // name, unless a file of that name is already there.
            if(f!=null && f.exists()){
                //if exists new res zip in sdcard
                BrowserLauncher.debug(TAG, "Exist newest SDK_RES in sd card:"+f.getAbsolutePath());
                localResFile = new File(localAppPath , f.getName());

                if(localResFile!=null && !localResFile.exists()){
                    BrowserLauncher.debug(TAG, "Copy res file from sd card to:"+localResFile.getAbsolutePath());
                    BrowserLauncher.copyFile(f, localResFile);
                }
            }

            // Assets are used only when external storage offered nothing; the first valid name
            // from the qbao asset folder is copied into the files directory.
            if ((localResFile==null || !localResFile.exists()) && (f==null || !f.exists())){
                //if no SDK_RES in sd card, find res zip from local asset res dir.
                String nf = findAssetRes(context);
                if(TextUtils.isEmpty(nf)==false){
                    File assetResFile = new File(localAppPath, nf);
                    BrowserLauncher.copyAsset(context, nf, assetResFile);
                }
            }

            // Still null when external storage had no newer zip, so the files directory is
            // searched; this finds an asset copied just above if it beats resFileName.
            if (localResFile == null){
                //if none SDK_RES in sdcard directory.
                BrowserLauncher.debug(TAG, "No SDK_RES file in SD card, then try find it from /data/data/ directory.");
                localResFile = ResourceCache.findSdkRes(context, localAppFilesDir);
            }

            // After unpacking, a new instance is built. Its constructor runs loadRes, which finds
            // the zip in the files directory and records its name and version through
            // setDefaultRes.
            if(localResFile!=null){
                releaseResFile(localResFile.getAbsolutePath());
                instance = new ResourceCache(context);
            }

        }catch(NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the highest-versioned file in dir that beats the current resFileName, or null if
     * none does. On a tie the earlier file is kept, because isNewerRes needs a strictly greater
     * version.
     */
    private static File findSdkRes(Context context, File dir)
    {
        BrowserLauncher.debug(TAG, "findSdkRes....");
        if (context == null || dir==null || dir.exists()==false)
        {
            return null;
        }
        BrowserLauncher.debug(TAG, "findSdkRes from"+dir.getAbsolutePath());
        File[] resF = dir.listFiles();
        if(resF==null || resF.length==0){
            return null;
        }
        BrowserLauncher.debug(TAG, "findSdkRes CONTEXT,FILES....");
        String newestVer = ResourceCache.resFileName;
        File newestFile = null;

        for (File f : resF) {
            // Each winner becomes the new baseline. Example: from the default, with files
            // 00000002, 00000005 and 00000003 in that order, 00000002 wins, then 00000005, and
            // 00000003, now older, is deleted.
            if (ResourceCache.isNewerRes(f, newestVer)) {
                newestVer = f.getName();
                newestFile = f;
            }
        }
        BrowserLauncher.debug(TAG, "findSdkRes CONTEXT,FILES,NEWEST="+newestFile);
        return newestFile;
    }

    //return  true -> (f>rf)  false -> (f<=rf)
    private static boolean isNewerRes(File f, String rf)
    {
        BrowserLauncher.debug(TAG, "isNewRes....");
        if(f==null) return false;
        BrowserLauncher.debug(TAG, "isNewRes...."+f.getAbsolutePath());
        //check res file name
        if(!isValidResFileName(f.getName()) || !isValidResFileName(rf)) return false;

        String fn = f.getName().replace(ZIP_EXT,"");
        String rfn = rf.replace(ZIP_EXT, "");
        String[] nv = fn.split("_");
        String[] rnv = rfn.split("_");

        String v1 = nv[1];
        String v2 = rnv[1];

        BrowserLauncher.debug(TAG, "isNewRes....v1="+v1+",v2="+v2);
        // Versions are compared as strings. isValidResFileName fixes them at eight characters, so
        // digit-only versions sort like numbers: 00000010 beats 00000009.
        int ret = v1.compareTo(v2);
        if (ret > 0)
        {
            BrowserLauncher.debug(TAG, "isNewRes v1>v2....");
            return true;
        }
        else if (ret < 0)
        {
            // A strictly older file is deleted from disk as a side effect; an equal version is
            // kept and reported as not newer.
            if (f.delete())
            {
                BrowserLauncher.log(TAG, "file res " + f.getAbsolutePath() + " has been deleted, LOW VER...", true);
            }
        }
        return false;
    }

    /**
     * Returns the Download/data/com.elnovia.sdk folder on external storage, creating it when
     * missing. Returns null when storage is not mounted or its canonical path fails.
     */
    private static File getSdCardResDir()
    {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return null;
        }
        try
        {
            File sd = Environment.getExternalStorageDirectory();
            String pathDir = sd.getCanonicalPath() + SD_DOWNLOAD_DIR;
            File sdResDir = new File(pathDir);

            if (!sdResDir.exists())
            {
                sdResDir.mkdirs();
            }
            return sdResDir;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first valid resource name listed in the qbao asset folder, without the folder
     * prefix. The listing order decides, not the version; returns null when the folder is empty,
     * absent or unreadable.
     */
    public static String findAssetRes(Context context){
        try {
            String[] fs = context.getAssets().list("qbao");
            if(fs==null || fs.length==0)return null;
            for(String f:fs){
                if(isValidResFileName(f)) return f;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    // check:QbaoPay.Sdk.Res_00000000.zip
    private static boolean isValidResFileName(String f){
        // Example: QbaoPay.Sdk.Res_00000003.zip passes, QbaoPay.Sdk.Res_123.zip fails the length
        // check, and a name whose part before the first underscore is not exactly RES_PREFIX
        // fails.
        BrowserLauncher.debug(TAG, "checkResFileName...."+f);
        if(TextUtils.isEmpty(f)) return false;
        //check
        if(!f.contains(RES_PREFIX) || !f.contains(ZIP_EXT)) return false;
        String[] nv = f.replace(ZIP_EXT, "").split("_");
        if(nv==null || nv.length<2) return false;
        //check name
        if(TextUtils.isEmpty(nv[0]) || !RES_PREFIX.equals(nv[0])) return false;
        //check version
        if(TextUtils.isEmpty(nv[1]) || nv[1].length()!=8) return false;
        BrowserLauncher.debug(TAG, "checkResFileName Y contains SDK_RES, LEN, NAME, VER....");
        return true;
    }

    /**
     * Drops the shared instance, closes the kept sound stream and restores the default name and
     * version, so the next findSdkRes accepts any valid zip above 00000000.
     */
    public static void release()
    {
        try
        {
            if (instance != null) instance = null;
            if (openingSoundStream != null) openingSoundStream.close();
            openingSoundStream = null;
            ResourceCache.resVersion = "00000000";
            ResourceCache.resFileName = RES_PREFIX+"_"+resVersion+ZIP_EXT;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
