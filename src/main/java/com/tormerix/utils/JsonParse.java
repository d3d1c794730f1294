/*
 * Turns a list of PrintParams into one JSON string of the form {"spos":[item,item,...]}, one
 * object per entry. Each object carries content type, size, content, position, bold and height,
 * all as strings. The array text is assembled by hand from each JSONObject's toString joined with
 * commas. Any entry with an empty or unknown content type aborts the whole conversion with an
 * exception rethrown unchecked.
 */
package com.tormerix.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParse {
	public static final String CONTENTTYPE_TXT = "txt";
	public static final String CONTENTTYPE_IMAGE = "jpg";
	public static final String CONTENTTYPE_ONE_DIMENSION = "one-dimension";
	public static final String CONTENTTYPE_TWO_DIMENSION = "two-dimension";
    
    public static final String POSITION_LEFT = "left";
    public static final String POSITION_CENTER = "center";
    public static final String POSITION_RIGHT = "right";
    
    public static final String CONTENTTYPE_EMPTY = "type cannot be empty";
    public static final String CONTENTTYPE_UNKNOW = "type cannot exceed the prescribed scope";
    
    public static final String CONTENTTYPE = "content-type";
    public static final String SIZE = "size";
    
    public static final String CONTENT = "content";
    public static final String POSITON = "position";
    public static final String BOLD = "bold";
    public static final String HEIGHT = "height";
    
    public static final String TAG_STRING ="spos";
    
    public static final String SPIT_STRING =",";
	
	public static String jsonParse(List<PrintParams> paramslist){
		try {
			// A null or empty list gives null rather than an empty array.
			if(paramslist == null || paramslist.size() <= 0){
				return null;
			}
			JSONArray jacontent = new JSONArray();
			String cons = "";
			for(int i = 0;i < paramslist.size();i++){
				PrintParams params = paramslist.get(i);
				if(TextUtils.isEmpty(params.getContentType())){
					throw new Exception(CONTENTTYPE_EMPTY);
				}
				if(params.getContentType().equals(JsonParse.CONTENTTYPE_TXT) ||
						params.getContentType().equals(JsonParse.CONTENTTYPE_IMAGE) ||
						params.getContentType().equals(JsonParse.CONTENTTYPE_ONE_DIMENSION) ||
						params.getContentType().equals(JsonParse.CONTENTTYPE_TWO_DIMENSION)){
					Map<String, String> map = new HashMap<String, String>();
					
					map.put(CONTENTTYPE, params.getContentType());
					map.put(SIZE, params.getSize() +"");
					
					map.put(CONTENT, params.getContent());
					map.put(POSITON, getPositionByInteger(params.getPosition()));
					// Bold becomes "1" or "0", e.g. true gives "bold":"1".
					map.put(BOLD, (params.getBold()?1:0) + "");
					map.put(HEIGHT, params.getHeight() + "");

					// Keys come from a HashMap, so their order in the output is not fixed.
					JSONObject json = new JSONObject(map);

					// A comma follows every object but the last, so two entries give
					// {"spos":[{...},{...}]}.
					if(i != paramslist.size() -1){
						cons = cons +  json.toString() + SPIT_STRING;
						
					}else{
						cons = cons +   json.toString();
					}
					
					
				}else{
					throw new Exception(CONTENTTYPE_UNKNOW);
				}
				
			}
			
			String printStr = "{\"" + TAG_STRING + "\":[" + cons +"]}";

			return printStr;
			
			
			
		} catch (Exception e) {						
				// The exception reaches the caller unchanged, although jsonParse declares none.
				throw sneakyThrow(e);
		}
	}
	
	/**
	 * Maps 0, 1 and 2 to left, center and right; any other value falls back to left.
	 */
	private static String getPositionByInteger(int position){
		switch(position){
		case 0:
			return POSITION_LEFT;
		case 1:
			return POSITION_CENTER;
		case 2:
			return POSITION_RIGHT;
		default:
			return POSITION_LEFT;
		}
		
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
