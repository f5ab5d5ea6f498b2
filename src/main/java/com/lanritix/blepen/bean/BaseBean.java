/*
 * Reflection-based helper that serializes a subclass's fields into a JSON string stored in
 * requestParam. putToMap lists the fields declared directly on the object's class and calls the
 * public "get" + capitalized-name getter for each one. It collects the values into a map.
 * getRequestParamForMap then sorts the keys, URL-encodes each non-null value as UTF-8 and builds
 * the JSON text.
 */
package com.lanritix.blepen.bean;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBean {
    public String requestParam;


    /**
     * Only fields declared on obj's own class are read, not inherited ones. A field is skipped
     * when it is named "map", has no public getter, or its getter throws. Boolean getters named
     * "isX" are not found, so those fields are skipped too.
     */
    public void putToMap(Object obj, Map<String, Object> params, boolean noCheck){
        Field[] fields = obj.getClass().getDeclaredFields();
        String getName;
        String typeName;
        for (Field field : fields){
            typeName = field.getName();

            // Example: field companyId gives the getter name "getCompanyId".
            getName = typeName.substring(0,1).toUpperCase() + typeName.substring(1);
            if (!typeName.equals("map")){
                Method method = null;
                try {
                    method = obj.getClass().getMethod("get" + getName);
                } catch (NoSuchMethodException e) {
                    continue;
                }

                Object value;
                try {
                    value = method.invoke(obj);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    continue;
                }


                //是否需要检查
                if (noCheck){
                    params.put(typeName, value);
                }else {
                    //跳过空值
                    if ((value != null) && !value.toString().trim().isEmpty())params.put(typeName, value);
                }
            }
        }
        requestParam = getRequestParamForMap(params);
    }

    private void init(Map<String, Object> params){
        requestParam = getRequestParamForMap(params);
    }

    public String getRequestParamForMap(Map<String, Object> params){
        // The TreeMap sorts the entries by field name before the JSON is built.
        Map<String, String> map1 = new TreeMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()){
            map1.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        StringBuffer buffer = new StringBuffer();
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : map1.entrySet()) {
                if ((entry.getValue() != null) && (entry.getValue() != ""))
                    jsonObject.put(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            String s = jsonObject.toString();
            buffer.append(s);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If encoding or JSON building fails, the stack trace is printed and an empty string is
        // returned.
        return buffer.toString();
    }

    /**
     * Each call uses a fresh map, so requestParam reflects only this object, and the map itself is
     * discarded.
     */
    public void putToMap(Object obj){
        Map<String, Object> params = new HashMap<>();
        putToMap(obj,params,false);
    }
    public void putToMap(Object obj, boolean noCheck){
        Map<String, Object> params = new HashMap<>();
        putToMap(obj,params,noCheck);
    }
}
