/*
 * Walks a tree of component JSON objects depth first and reports each one to a MapperCallbacks
 * listener with its depth and a dotted path of uids. mapComponentWrapper starts the walk at the
 * configuration's top-level components array. map reports a node, stamps each child with
 * parent_uid and then recurses, so the input JSON is changed in place.
 */
package com.zentetix.framework.components;

import org.json.JSONException;
import org.json.JSONObject;

public class ComponentMapper {

	private final static String UID_PATH_SEPARATOR = ".";
	private final static String UID_BASE_PATH = "";
	
	public ComponentMapper(){
	}
	
	public static ComponentMapper getInstance(){
		return new ComponentMapper();	
	}
	
	public interface MapperCallbacks{
		public abstract void onComponentFound(JSONObject component,int level,String current_path);
	}
	
	public void mapComponentWrapper(JSONObject configuration, MapperCallbacks mapperCallbacks) {
		if (configuration != null && 
				configuration.optJSONArray("components") != null && 
				configuration.optJSONArray("components").length() != 0) {
			
			for(int i = 0 ; i < configuration.optJSONArray("components").length() ; i++){
				// Top-level components start at level 0 with an empty path, so the callback sees
				// level 1 and the bare uid.
				map(configuration.optJSONArray("components").optJSONObject(i), 0, UID_BASE_PATH, mapperCallbacks);
			}
		}
	}

	
	private void map(JSONObject component, int level, String current_path, MapperCallbacks mapperCallbacks){
		if (component != null) {
			if (mapperCallbacks != null) {
				mapperCallbacks.onComponentFound(component, level + 1, current_path + component.optString("uid"));
			}
			if (component.optJSONArray("components") != null &&
					component.optJSONArray("components").length() != 0) {
				for (int i = 0; i < component.optJSONArray("components").length(); i++) {
					try {
						// Only nested components get parent_uid; top-level ones are never stamped.
						component.optJSONArray("components").optJSONObject(i).put("parent_uid", component.optString("uid"));
					} catch (JSONException je) {
						je.printStackTrace();
					}
					// For example, parent "a" with child "b" is reported as level 1 with path "a",
					// and the child as level 2 with path "a.b".
					map(component.optJSONArray("components").optJSONObject(i), level + 1, current_path + 
							component.optString("uid") + UID_PATH_SEPARATOR, mapperCallbacks);
				}
			}
		} 
	}
		
}
