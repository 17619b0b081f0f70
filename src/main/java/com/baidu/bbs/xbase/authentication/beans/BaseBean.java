/*
 * Maps a JSONObject onto the fields declared by the runtime subclass using reflection, matching
 * each field name to a JSON key. Primitive int, boolean, float and double fields, String fields
 * and ArrayList fields are converted. A field whose key is present but whose type is not converted
 * is recorded in unParseFields for the subclass to handle after calling super.parse.
 */
package com.baidu.bbs.xbase.authentication.beans;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseBean {

    /**
     * Cleared at the start of every parse, so it reflects only the latest call.
     */
    protected ArrayList<Field> unParseFields = new ArrayList<Field>();

    public boolean parse(JSONObject jsonObject) {
        unParseFields.clear();
        // getDeclaredFields covers only the runtime class, so fields of any superclass, including
        // unParseFields itself, are never matched.
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            if (jsonObject.has(field.getName())) {
                // Each field has its own try: a type mismatch, such as "version":"abc" for an int,
                // prints the exception, keeps the old value and moves on to the next field.
                try {
                    if (field.getType().equals(int.class)) {
                        field.setInt(this, jsonObject.getInt(field.getName()));
                    } else if (field.getType().equals(boolean.class)) {
                        field.set(this, jsonObject.getBoolean(field.getName()));
                    } else if (field.getType().equals(float.class)) {
                        field.setFloat(this, (float) jsonObject.getDouble(field.getName()));
                    } else if (field.getType().equals(double.class)) {
                        field.setDouble(this, jsonObject.getDouble(field.getName()));
                    } else if (field.getType().equals(String.class)) {
                        field.set(this, jsonObject.getString(field.getName()));
                    } else if (field.getType().equals(ArrayList.class)) {
                        // The element type must be a concrete class; a wildcard or type-variable
                        // argument throws ClassCastException and is caught below.
                        ParameterizedType listType = (ParameterizedType) field.getGenericType();
                        Type ret = listType.getActualTypeArguments()[0];
                        Class retClass = (Class) ret;
                        JSONArray jsonArray = jsonObject.getJSONArray(field.getName());
                        ArrayList list = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (ret.equals(Integer.class)) {
                                list.add(jsonArray.getInt(i));
                            } else if (ret.equals(Boolean.class)) {
                                list.add(jsonArray.getBoolean(i));
                            } else if (ret.equals(Float.class)) {
                                list.add((float) jsonArray.getDouble(i));
                            } else if (ret.equals(Double.class)) {
                                list.add(jsonArray.getDouble(i));
                            } else if (ret.equals(String.class)) {
                                list.add(jsonArray.getString(i));
                            } else if (PermissionBean.class.isAssignableFrom(retClass)) {
                                BaseBean bean = (BaseBean) retClass.newInstance();
                                bean.parse(jsonArray.getJSONObject(i));
                                list.add(bean);
                            }
                        }
                        // The new list replaces the field rather than merging into the old list.
                        field.set(this, list);
                    } else {
                        // Types with no branch above, for example long, maps or bean fields, are
                        // left untouched here.
                        unParseFields.add(field);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A missing key resets ArrayList fields to an empty list, while scalar and String
                // fields keep the values from any earlier parse of the same object.
                if (field.getType().equals(ArrayList.class)) {
                    try {
                        field.set(this, new ArrayList());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }
}
