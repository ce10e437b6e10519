/*
 * Resolves string resource ids to text supplied by a server configuration. Reflection over a
 * resource class maps each id to its field name, and server JSON maps names to text, so
 * getServerString goes from id to name to text. The constructor parses R.string; init loads the
 * cached JSON from the file store and then parses another resource class. updateData merges new
 * JSON in memory only, while persistence saves a raw string for later loads.
 */
package com.cyrotec.app.mass.manager;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StringManager {

	private static StringManager instance;
	private Map<String,String> stringsByName = new HashMap<String, String>();
	private Map<Integer,String> namesById = new HashMap<Integer, String>();

	private StringManager(){
		parseLocalResourse(R.string.class);
	}

	public static StringManager getInstanse(){
		if(instance == null){
			instance = new StringManager();
		}
		return instance;
	}

	/**
	 * 初始化字符串数据：先加载缓存文件中的远程配置字符串，再解析给定资源类中的本地字符串。
	 * @param stringConstantsResourseClass
	 */
	public void init(Class<?> stringConstantsResourseClass){
		loadPersistedStrings();
		parseLocalResourse(stringConstantsResourseClass);
	}

	/**
	 * 通过某个字符串id获取字符串,这些字符串通常是动态的或者全局的。
	 * @param stringId
	 * @return
	 */
	public String getServerString(int stringId){
		// Returns null both for an id not found in any parsed resource class and for a name the
		// server JSON never set.
		String name = namesById.get(stringId);
		if(!TextUtils.isEmpty(name)){
			return stringsByName.get(name);
		}
		return null;
	}

	public void updateData(JSONObject jsonData){
		putStringsFromJson(jsonData);
	}

	/**
	 * 加载缓存字符串文件
	 */
	private void loadPersistedStrings(){
		String stringCache = FilePersistenceManager.readFile("configured_string");
		if(stringCache != null){
			try {
				putStringsFromJson(NBSJSONObjectInstrumentation.init(stringCache));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通过反射的机制获取本地资源字符串类内的所有字段名,按id存储在namesById容器中
	 * @param stringConstantsResourseClass
	 */
	public void parseLocalResourse(Class<?> stringConstantsResourseClass){
		// getDeclaredFields returns every field of the class, and each is read with the class as
		// receiver, which works for static fields.
		Field[] fields = stringConstantsResourseClass.getDeclaredFields();
		if(fields == null || fields.length == 0){
			return;
		}
		for(Field field : fields){
			field.setAccessible(true);
			try {
				String fieldName = field.getName();
				Integer id = (Integer)field.get(stringConstantsResourseClass);
				if(!TextUtils.isEmpty(fieldName) && id != null){
					// A later class with the same id overwrites the earlier name.
					namesById.put(id, fieldName);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从JSON文件中解析名字和字符串，并且存储到全局字符串保存map
	 * @param stringJson
	 */
	private void putStringsFromJson(JSONObject stringJson){
		if(stringJson != null){
			try {
				Iterator<String> it = stringJson.keys();
				while(it.hasNext()){
					String key = it.next().toString();
					// Empty values are skipped, so a blank server value keeps any earlier text for
					// that name.
					if(!TextUtils.isEmpty(stringJson.getString(key))){
						stringsByName.put(key, stringJson.getString(key));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void persistence(String stringJsonStr){
		// Written under the same name that loadPersistedStrings reads, so the saved JSON is used
		// on the next init.
		FilePersistenceManager.saveFile(stringJsonStr, "configured_string");
	}
}
