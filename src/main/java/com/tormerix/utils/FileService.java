/*
 * Wraps one RandomAccessFile that open creates and that seek, read, write, size and close then
 * share, so open must come first; each of these calls prints IOExceptions instead of throwing
 * them. delete works on its own path, removing a file or a whole folder tree.
 */
package com.tormerix.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileService {
	private RandomAccessFile fd;

	/**
	 * Deletes children depth-first and then the file itself; the result reflects only that final
	 * delete, and a path that does not exist counts as success.
	 */
	private boolean deleteFoder(File file){
		if (file.exists()) { 				
			if (file.isFile()) {         
			return file.delete();
			} else if (file.isDirectory()) {     			
				File files[] = file.listFiles();   
				if(files != null) {
					for (int i = 0; i < files.length; i++) {    
						deleteFoder (files[i]); 
					}
				}
			}
			if(!file.delete())
				return false;
			return true;    
		} 
		return true;
	}
	
	public FileService(){
	}
	
	public void open(String fileName,String FileFlag){
		try {
			fd = new RandomAccessFile(fileName,FileFlag);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void close(){
		try {
			fd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public void seek(long Pointer){
		try {
			fd.seek(Pointer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//读取
	public byte[] read(int size){
		// Reads up to size bytes at the current pointer into an array one byte longer than size;
		// the count actually read is not returned.
		byte[] data = new byte[size+1];
		try {
			fd.read(data,0, size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return data;
	}
	
	public void write(byte[] data,int size){
		try {
			fd.write(data,0,size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public long size(){
		long filelength = 0;
		try {
			filelength = fd.length();
		} catch (IOException e) {
			e.printStackTrace();
		} 		
		return filelength;
	}
	
	public boolean delete(String fileName){	
		return deleteFoder(new File(fileName));
	}

}
