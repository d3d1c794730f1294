/*
 * Static helpers that create folders and files, write a byte array to disk, copy bundled Android
 * assets out to the file system, and move the files of one folder into another. Paths are mostly
 * built by plain string concatenation, so several methods expect folder arguments that already end
 * in a separator. Each copy goes through a 1024-byte buffer that is read until the stream returns
 * no more bytes. saveFile and CopyAssets print IOExceptions and carry on, createFile and
 * MoveFolder declare them, and copyFileToSD rethrows them unchecked.
 */
package com.tormerix.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class FileOperate {

	public static byte[] ReadFile(){
		return null;
		
	}
	/**
	 * Writes data to a file in path, creating the folder first if needed; an existing file of the
	 * same name is overwritten from the start, and an IOException is only printed, so the caller
	 * gets no sign of failure.
	 */
	public static void saveFile(byte[] data,String path,String filename){
		File file = new File(path);
		String filepath;
		try {
			if (!file.exists()) {
				file.mkdirs();
			}
			// The default name is the current time as 14 digits (year, month, day, hour, minute,
			// second) followed by .bmp, so two saves within the same second get the same name.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");      
			long l = System.currentTimeMillis();          
			Date date = new Date(l);
			
			// The given filename is used. Without one, the name comes from the current time to
			// the second.
			if (filename != null && filename.length() > 0) filepath = path+"/"+filename;
			else filepath = path+"/"+formatter.format(date)+".bmp";
		    file = new File(filepath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(filepath);
			out.write(data);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Creates the folder and any missing parents, and does nothing when it already exists.
	 */
	public static void createPath(String PathPath){
		 File ftemp = new File(PathPath);
    		
		if (!ftemp.exists()) {
			ftemp.mkdirs();
		
		}
	}
	/**
	 * Folder and name are joined without a separator, so PathPath should end in one, e.g.
	 * "/data/out/" and "a.txt" give "/data/out/a.txt"; an existing file is left as it is.
	 */
	public static void createFile(String PathPath,String FileName) throws IOException {
		createPath(PathPath);
		PathPath = PathPath+FileName;
		File ftemp = new File(PathPath);
		if (!ftemp.exists()) {
			ftemp.createNewFile();
		}
		return;
	}
	
	
	 /**
	  * Copies everything under assets_path (an empty string means the asset root) into
	  * destination_path, walking subfolders by recursion; destination_path should end in a
	  * separator because child folders are formed as destination_path+fileName+"/".
	  */
	 public static void CopyAssets(Context context,  String assets_path,String destination_path) {
		 String[] name ;
		
		 try {
					 // If the asset list cannot be read, the method returns without creating
					 // anything.
					 name = context.getResources().getAssets().list(assets_path);
		 } catch (IOException e1) {
				 return;
		 }
		
	     String[] fileNames = name; // 列出所有文件
	     
	     File file = new  File(destination_path);
	     
	     if(!file.exists()) file.mkdirs();  //不存在，则创建目录
	     
	     for (int i = 0; i < fileNames.length; i++) {
	    	 // Failures are caught per entry, so a bad asset is printed and the loop goes on with
	    	 // the next one.
	    	 try {
		    	 String fileName = fileNames[i];
		            if(fileName.contains(".")){ //判断是文件还是文件夹（有.的是文件，没有.的文件夹）
		            	
		            	 File file_f =new  File(file, fileName);
		            	 // An existing copy is deleted before writing, so each run replaces the
		            	 // file.
		            	 if(file_f.exists()) file_f.delete();
		            	 InputStream is=  null;
		            	 // At the asset root the name is opened on its own, without a leading
		            	 // slash.
		            	 if(assets_path.length()==0) is = context.getAssets().open(fileName);
		            	 else  is = context.getAssets().open( assets_path+"/"+fileName);
		                 OutputStream fos = new FileOutputStream(file_f);
		                 byte[] buffer = new byte[1024];
		                 int byteCount=0;
		                 while((byteCount=is.read(buffer))>0)//循环从输入流读取 buffer字节
		                 {
		                      fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
		                 }
		                 is.close();
		                 fos.close();
		            	
		            } else{            	
		            	// For example, a folder "img" at the root with destination "/x/" recurses
		            	// with asset path "img" and destination "/x/img/".
		            	if(assets_path.length()==0)CopyAssets(context, fileName,destination_path+fileName+"/");
		            	else CopyAssets(context, assets_path+"/"+fileName,destination_path+fileName+"/");
		            }
			} catch (FileNotFoundException e) {
					e.printStackTrace();
			} catch (IOException e) {
					e.printStackTrace();
			}
	    }
	        
	 }

	/**
	 * Copies one asset to Path+sFile, creating the folder and file first; Path should end in a
	 * separator since the two are joined directly.
	 */
	public static void copyFileToSD(Context context, String sAsset, String Path, String sFile) {
		try {
               //创建文件
		 createFile(Path,sFile );
    	 
         OutputStream myOutput = new FileOutputStream(Path+ sFile);

         InputStream  myInput = context.getAssets().open(sAsset);
         byte[] buffer = new byte[1024];
         int length = myInput.read(buffer);
         while(length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
         }
        myOutput.flush();
        myInput.close();
        myOutput.close();
		} catch (IOException e) {
			// sneakyThrow throws by itself, so this throw is never reached and only lets the
			// compiler see that the branch ends.
			throw sneakyThrow(e);
		}
    }

	
	 /**
	  * Copies every entry of the source folder into an existing destination folder, then deletes
	  * the source entries and the folder; returns 0 on success, -1 for a null path, -2 when the
	  * source is not a folder and -3 when the destination is not a folder.
	  */
	 public static int MoveFolder(String strSrcFilePath,String strDesFilePath) throws IOException {
		 int ret=0;
		 
		 if(strSrcFilePath==null||strDesFilePath==null) return -1;
	        //判断源文件是否存在
	        File srcFolder = new File(strSrcFilePath);
	        if(!srcFolder.isDirectory())
	        {
	        	return -2;
	        }
	        //判断目标文件是否存在
	        File destFolder = new File(strDesFilePath);
	        if(!destFolder.isDirectory()) {
	        	return -3;
	        }

	        String fileNames[] = srcFolder.list();
	        for (String name : fileNames) {
	        	
	        	
	        	// Each entry is opened as a file stream, so entries are treated as plain files.
	        	InputStream myInput = new FileInputStream(strSrcFilePath+File.separator +name);
	        	
	        	// createFile joins its two arguments without a separator, so the separator the
	        	// stream on the next line uses is passed with the folder.
	        	createFile(strDesFilePath+File.separator,name);
	        	OutputStream myOutput = new FileOutputStream(strDesFilePath+File.separator+name );
	        	byte[] buffer = new byte[1024];
	            int length = myInput.read(buffer);
	            while(length > 0) {
	        		myOutput.write(buffer, 0, length);
	        		length = myInput.read(buffer);
	            }
	    		myOutput.flush();
	    		myInput.close();
	    		myOutput.close();
	        }

	        // Deletion runs only after every copy has finished, so an IOException during copying
	        // leaves the source untouched.
	        File fileFolder[] = srcFolder.listFiles();
	        for(File file : fileFolder)
	        {
	        	file.delete();
	        }
	        srcFolder.delete();
	        return ret;
	    }

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
