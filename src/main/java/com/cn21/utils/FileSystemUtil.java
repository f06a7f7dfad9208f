/*
 * Static file helpers over java.io.File: checking for mounted external storage, opening output
 * streams with parent folders created, changing permissions through the chmod command, and
 * deleting, copying, moving, sizing and checking files and directory trees. Tree operations
 * recurse through listFiles(), and copy and move build child paths by joining names with "//".
 * Most methods report trouble through a boolean result or a printed stack trace; the copy and move
 * methods can still throw IOException.
 */
package com.cn21.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;

public class FileSystemUtil{
    //外部储存器是否可以使用
    public static boolean isExtSMounted(){
        // Compares the state with MEDIA_MOUNTED only, so a read-only mount counts as not usable.
        return android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns null when external storage is not mounted, so callers must check before use.
     */
    public static File getExtSDir(){
        File dir = null;
        if(isExtSMounted()){
            dir = Environment.getExternalStorageDirectory();
        }
        return dir;
    }
    
    /**
     * 外部储存器可用时返回当前包的安装文件(publicSourceDir)
     * @param context
     * @return
     */
    public static File getPackageDir(Context context){
        // Yields null when storage is unmounted or when the package lookup throws
        // NameNotFoundException.
        PackageManager pkgMgr = context.getPackageManager();
        File dir = null;
        if(isExtSMounted()){
        	ApplicationInfo appInfo = null;
        	try {
				appInfo = pkgMgr.getApplicationInfo(context.getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
        	if(appInfo != null){
            	dir = new File(appInfo.publicSourceDir);
        	}
        }
        return dir;
    }

    /**
     * @param file
     * @return
     * @throws FileNotFoundException
     * @note path : /dir1/dir2/filename
     * 如果该文件路径不对，会抛出异常
     * 如果不存在则创建文件夹
     */
    public static FileOutputStream openFileOutput(File file)throws FileNotFoundException{
        FileOutputStream outputStream = null;
        // Missing parent folders are created first because FileOutputStream throws
        // FileNotFoundException when the parent does not exist; a path with no parent makes
        // getParentFile() return null and throws NullPointerException.
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        outputStream =  new FileOutputStream(file);
        return  outputStream;
    }
    
    public static FileOutputStream openFileOutput(String path)throws FileNotFoundException{
        File file = new File(path);
        return openFileOutput(file);
    }

    /**修改文件及父文件权限
     * @param file
     */
    public static void modifyFilePermission(File file){
        try
        {
            // 得到父路径
            File parent = file.getParentFile();
            String chParentCmd = "chmod 701 " + parent.getAbsolutePath();
            // Runs chmod 701 on the parent and then on the file, waiting for each process; 701
            // gives the owner full access and everyone else execute only. Any failure, including a
            // null parent, is swallowed.
            Runtime.getRuntime().exec(new String[] { "chmod", "701", parent.getAbsolutePath() }).waitFor();

            String chFileCmd = "chmod 701 " + file.getAbsolutePath();
            Runtime.getRuntime().exec(new String[] { "chmod", "701", file.getAbsolutePath() }).waitFor();
        }
        catch (Exception e)
        {}
    }

    /**
    * @param file
    * @return
    * @note : /dir1/dir2/filename
    */
    public static boolean delFile(File file) {
    	// Refuses directories with false; otherwise returns File.delete(), which is also false for
    	// a missing file.
    	if(file.isDirectory()){
    		return false;
    	}
        return file.delete();
    }
    /**
     * @param path
     * @return
     * @note : /dir1/dir2/filename
     */
     public static boolean delFile(String path) {
    	 // Same rule as the File overload, applied to a path string.
    	 File file = new File(path);
    	 if(file.isDirectory()){
     		return false;
     	}
         return file.delete();
     }

    /**
    * @param dir
    * @note : /dir1/dir2/
    */
    public static boolean delDir(File dir,boolean isTop) {
    	// Returns false for a null, missing or plain-file argument. isTop only decides whether the
    	// given directory itself is removed; nested directories are always passed true so they are
    	// emptied and removed. Results of single deletes are ignored, so true only means the walk
    	// ran.
    	if( dir == null || !dir.exists() || dir.isFile()){
    		return false;
    	}
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				delDir(file,true); // 递规的方式删除文件夹
			}
		}
		if(isTop){
			dir.delete();// 删除目录本身
		}
		return true;
    }
    
	/**
	 * 将srcFile拷贝到destFile
	 * 
	 * @param srcFile
	 * @param destFile
	 * @throws IOException
	 */
	public static boolean copyFileTo(File srcFile, File destFile)
			throws IOException {
		// Returns false without touching either file if either is a directory; a missing source
		// throws FileNotFoundException, and an existing destination is overwritten. The nested
		// finally blocks close the output and then the input even when a read or write throws.
		if (srcFile.isDirectory() || destFile.isDirectory()) {
			return false;
		}
		FileInputStream fi = new FileInputStream(srcFile);
		try {
			FileOutputStream fo = new FileOutputStream(destFile);
			try {
				int readByte=0;
				// Copies in 1024-byte chunks, writing exactly the count read each time.
				byte[] buf=new byte[1024];
				while((readByte=fi.read(buf))!=-1){
					fo.write(buf,0,readByte);
				}
				fo.flush();
			} finally {
				fo.close();
			}
		} finally {
			fi.close();
		}
		return true;
	}
	
    /**
     * 依次将srcDir里所有的文件拷贝到destDir目录下
     * 
     * @param srcDir
     * @param destDir
     * @throws IOException
     */
    public static boolean copyFilesTo(File srcDir,File destDir) throws IOException{
    	Log.i("FileSystemUtil","copyFilesTo=>srcFiles name:"+srcDir.getName()+"/destDir name:"+destDir.getName());
        // Both arguments must be existing directories; destination subfolders are created while
        // walking. An IOException from any file ends the walk part-way, leaving earlier files
        // copied.
        if (!(srcDir.isDirectory() && destDir.isDirectory() && destDir.exists()) ) {
         return false;
        }
        File[] srcFiles = srcDir.listFiles();
        for(int i = 0;i <srcFiles.length;i ++){
            if(srcFiles[i].isFile()){
                //获得目的地文件
                File oneDestFile = new File(destDir.getPath()+"//"+srcFiles[i].getName());
                copyFileTo(srcFiles[i], oneDestFile);
            }else if(srcFiles[i].isDirectory()){
                File theDestDir = new File(destDir.getPath()+"//"+srcFiles[i].getName());
                theDestDir.mkdirs();
                copyFilesTo(srcFiles[i],theDestDir);
            }
        }
        return true;
       }
    /**
     * 将srcFile移动到destFile
     * 
     * @param srcFile
     * @param destFile
     * @throws IOException
     */
	public static boolean moveFileTo(File srcFile, File destFile)
			throws IOException {
		// Moves by copying then deleting; when the copy is refused for a directory argument
		// nothing is deleted, and the delete's own result is not used in the return value.
		boolean iscopy = copyFileTo(srcFile, destFile);
		if (!iscopy) {
			return false;
		} else {
			delFile(srcFile);
			return true;
		}
	}
    /**
     * 依次将srcDir里所有的文件移动到destDir目录下
     */
    public static boolean moveFilesTo(File srcDir,File destDir) throws IOException{
        // Files are moved one at a time; subdirectories are moved recursively and then removed
        // with delete(), which succeeds only once they are empty.
        if (!(srcDir.isDirectory() && destDir.isDirectory()) ) {
            return false;
           }
           File[] srcDirFiles = srcDir.listFiles();
           for(int i = 0;i <srcDirFiles.length;i++){
               if(srcDirFiles[i].isFile()){
                   File oneDestFile = new File(destDir.getPath()+"//"+srcDirFiles[i].getName());
                   if(moveFileTo(srcDirFiles[i], oneDestFile)){
                       delFile(srcDirFiles[i]);
                   }
               }else if(srcDirFiles[i].isDirectory()){
                   File oneDestFile = new File(destDir.getPath()+"//"+srcDirFiles[i].getName());
                   oneDestFile.mkdirs();
                   moveFilesTo(srcDirFiles[i],oneDestFile);
                   srcDirFiles[i].delete();
               }
           }
           return true;
       }
    
    /**
     *  dir 下是否存在 fileName 文件
     *  dir 格式 为  /dir1/dir2/
     * @param dir
     * @param fileName
     * @return
     */
	public static boolean fileIsExist(String dir, String fileName) {
		// Null arguments give false; the parts are joined with "//", so a dir with or without a
		// trailing slash resolves to the same file.
		if (dir == null || fileName == null) {
			return false;
		}
		File file = new File(dir + "//" + fileName);
		return file.exists();
	}
	
    /**
     * 删除文件夹下的所有文件，保留目录本身
     */
	public static boolean deleteFile(String dir) {
		File dirFile = new File(dir);
		return deleteFile(dirFile);
	}

    /**
     * 删除文件夹下的所有文件，保留目录本身
     */
	public static boolean deleteFile(File dirFile) {
		// A null or non-directory argument gives false and an empty directory gives true.
		// Subdirectories are emptied recursively but never deleted, so empty folders remain; a
		// false from delete() does not change the result, only an exception sets it false.
		boolean result = false;
		if (dirFile == null || !dirFile.isDirectory()) {
			return result;
		}
		File[] files = dirFile.listFiles();
		if (files == null || files.length == 0) {
			return true;
		}
		result = true;
		for (File f : files) {
			try {
				if (f != null && f.isDirectory()) {
					deleteFile(f);
				} else {
					f.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

    /**
     * 删除文件夹下的文件，保留指定fileName
     * 
     */
	public static boolean deleteOtherFile(JSONArray fileNames, String dir) {
		  // Deletes each entry of dir whose name is not in fileNames, e.g. ["a.txt"] in a folder
		  // with a.txt and b.txt deletes only b.txt; a null or empty array deletes every entry.
		  // Subfolders also go to delete(), which removes only empty ones. Returns false only when
		  // dir cannot be listed.
		  Log.d("FileSystemUtil", "delete Other File dir:"+dir);
          File dirFile = new File(dir);
          File[] files = dirFile.listFiles();
          boolean result = false;
          if(files != null){
        	  int fileNum = 0;
        	  if(fileNames == null){
        		  fileNum = 0;
        	  }else{
        		  fileNum = fileNames.length();
        	  }
        	  Log.d("FileSystemUtil", "delet eOther File > file numm:"+fileNum );
        	  for (File f:files){
                      if(fileNum > 0){
                    	boolean deleFile = true;
                      	// Every name is compared even after a match; a name that cannot be read
                      	// from the array is skipped and protects no file.
                      	for(int i=0;i<fileNum;i++) {
                          	try {
                              	  String fileName = fileNames.getString(i);
                              	  if(f.getName().equals(fileName)){
                              		  deleFile = false;
                              	  }
                                } catch (Exception e) {
                              	  e.printStackTrace();
                                }
                          }//for
                      	if(deleFile) {
                      		f.delete();
                      	}
                      }else
                          	f.delete();
                }//for
        	  result = true;
          }
          return result;
    }
	
    /**
     * 删除时间之前的文件及目录，保留文件本体
     * 
     */
	public static boolean deleteFileByTime(Long time, String dir) {
		  // Deletes entries whose lastModified is strictly older than time in epoch milliseconds,
		  // e.g. time 1000 removes a file stamped 999 but keeps one stamped 1000. Non-empty
		  // subfolders survive because delete() fails on them, and a null time throws
		  // NullPointerException on unboxing.
		  Log.d("FileSystemUtil", "delete File by time:"+time+"/dir:"+dir);
          File dirFile = new File(dir);
          File[] files = dirFile.listFiles();
          boolean result = false;
          if(files != null){
        	  for (File f:files){
                  if(time > f.lastModified()){
                	  f.delete();
                  }
              }//for
        	  result = true;
          }
          return result;
    }
	
	/**
	 * 获得一个文件的大小
	 * 
	 * @param file
	 * @return
	 */
	public static long getFileSize(File file) {
		long size = 0;
		if(file.exists()){
			  // The file is opened before length() is read, so a file that exists but cannot be
			  // opened for reading also reports 0.
			  try {
				  FileInputStream fis = new FileInputStream(file);
				  // Size is the file's length. It is 0 for a missing file or on an I/O error.
				  size = file.length();
				  fis.close();
			  } catch (IOException e) {
				  e.printStackTrace();
			  }
		}else{
			  Log.d("FileSystemUtil", "get file size:file not exist!");
		}
		return size;
	}

	/**
	 * 获得一个目录下所有文件的大小
	 * 
	 * @param file
	 * @return
	 */
	public static long getDirFilesSize(File file) {
		// Recursively sums the sizes of all files below the path; a plain file returns its own
		// size, an unlistable directory adds 0, and folder entries themselves add nothing.
		long size = 0;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					size += getDirFilesSize(f);
				}
			}
		} else {
			size = getFileSize(file);
		}
		return size;
	}
}
