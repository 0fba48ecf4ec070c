/*
 * Static helpers for a JSON API client: regex checks for email and phone strings, extraction of
 * one named object from a JSON reply that Gson then binds to a class, a whitespace blank test, and
 * reflection helpers. getSetterMethod, getSetterType and numberConvert work as a chain when
 * filling an object from parsed values: find a property's setter, learn the type it accepts, then
 * convert a boxed number to that type. main runs convert on an embedded sample reply and prints
 * the parsed card list.
 */
package com.garreza.api.utils;

import com.google.gson.Gson;
import com.garreza.api.response.MobileCardsQueryResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GarrezaUtils {
    private static final Pattern EMAILPATTERN = Pattern.compile("^\\w.+@.+\\..+$");
    /**
     * One or more ASCII digits and nothing else. An empty string, "+86..." or "123-4" all fail.
     */
    private static final Pattern PhonePattern = Pattern.compile("^\\d+$");

    public static boolean isValidEmail(String email) {
        return EMAILPATTERN.matcher(email).find();
    }

    public static boolean isValidPhoneNum(String phone) {
        return PhonePattern.matcher(phone).matches();
    }

    public static void main(String[] args) {
        String json = "{\"response\":{\"briefCards\":[{\"cardId\":1,\"cardType\":1,\"picUrl\":\"http://img03.taobaocdn.com/imgextra/i3/729839245/T2peCjXmxbXXXXXXXX_!!729839245.jpg\",\"denomination\":2000,\"merchant\":\"alpha官方旗舰店\",\"cardName\":\"demo-test\",\"endDate\":1347206400000,\"shopId\":676606897},{\"cardId\":2,\"cardType\":1,\"picUrl\":\"http://img04.taobaocdn.com/imgextra/i4/729839245/T2_MpUXeFdXXXXXXXX_!!729839245.jpg\",\"denomination\":2200,\"merchant\":\"alpha官方旗舰店\",\"cardName\":\"demo-test2\",\"endDate\":1348070400000,\"shopId\":676606897},{\"cardId\":3,\"cardType\":1,\"picUrl\":\"http://img01.taobaocdn.com/imgextra/i1/729839245/T25.yzXgtbXXXXXXXX_!!729839245.jpg\",\"denomination\":5000,\"merchant\":\"beta官方旗舰店\",\"cardName\":\"demo-test3\",\"endDate\":1347206400000,\"shopId\":676606897},{\"cardId\":4,\"cardType\":3,\"picUrl\":\"http://img02.taobaocdn.com/imgextra/i2/729839245/T2mmxzXnpNXXXXXXXX_!!729839245.jpg\",\"denomination\":0,\"merchant\":\"beta官方旗舰店\",\"cardName\":\"demo-post1\",\"endDate\":1347206400000,\"shopId\":676606897},{\"cardId\":5,\"cardType\":3,\"picUrl\":\"http://img01.taobaocdn.com/imgextra/i1/729839245/T2mPODXapbXXXXXXXX_!!729839245.jpg\",\"denomination\":0,\"merchant\":\"alpha官方旗舰店\",\"cardName\":\"demo-post2\",\"endDate\":1347206400000,\"shopId\":676606897},{\"cardId\":6,\"cardType\":3,\"picUrl\":\"http://img04.taobaocdn.com/imgextra/i4/729839245/T2iGBEXhdMXXXXXXXX_!!729839245.jpg\",\"denomination\":0,\"merchant\":\"gamma专卖店\",\"cardName\":\"demo-post3\",\"endDate\":1347206400000,\"shopId\":676606897},{\"cardId\":7,\"cardType\":3,\"picUrl\":\"http://img01.taobaocdn.com/imgextra/i1/729839245/T2PHqcXjXbXXXXXXXX_!!729839245.jpg\",\"denomination\":0,\"merchant\":\"delta运动名品专营店\",\"cardName\":\"demo-post4\",\"endDate\":1347206400000,\"shopId\":676606897}],\"errorCode\":0,\"success\":true,\"errorMsg\":null}}";
        try {
            System.out.println(convert(json, MobileCardsQueryResponse.class, "response").getBriefCards());
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println();
    }

    /**
     * org.json parses the whole reply and getJSONObject(key) throws if the key is missing or not
     * an object. Only that sub-object is re-serialized and handed to Gson, which maps its fields
     * by name onto returnType. For {"response":{...}} with key "response", only the inner object
     * is bound.
     */
    public static <T> T convert(String jsonRes, Class<T> returnType, String key) throws Exception {
        JSONObject res = new JSONObject(jsonRes);
        return new Gson().fromJson(res.getJSONObject(key).toString(), returnType);
    }

    /**
     * Returns true for null, "" or a string made only of Character.isWhitespace characters. It
     * stops at the first non-whitespace character, so "  a" returns false after three checks.
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * For key "name" it looks up public getName() and then setName with the getter's return type
     * as the parameter, so a property needs both a public getter and a setter of exactly that
     * type. Any failure returns null, including a missing getter, a missing setter or an empty key
     * (which makes firstLetter throw).
     */
    public static <T> Method getSetterMethod(Class<T> returnType,String key){
        Method setter = null;
        try{
            String setterName = "set"+firstLetter(key,true);
            String getterName = "get"+firstLetter(key,true);
            Method getter = returnType.getMethod(getterName);
            setter = returnType.getMethod(setterName,getter.getReturnType());
        }catch(Exception e){

        }
        return setter;
    }

    /**
     * Reads the setter's first generic parameter type. A plain class is returned as is, a
     * parameterized type such as List<String> yields its first type argument (String), and
     * anything else, such as a type variable, yields Object.
     */
    public static Class<?> getSetterType(Method method){
        Type type = method.getGenericParameterTypes()[0];
        if(type instanceof  Class){
            type = (Class<?>) type;
        }else if(type instanceof ParameterizedType){
            ParameterizedType parameterizedType = (ParameterizedType)type;
            Type[] typeArguments = parameterizedType.getActualTypeArguments();
            // The first type argument must itself be a plain class, or this cast throws
            // ClassCastException.
            type = (Class<?>) typeArguments[0];
        }else{
            type = Object.class;
        }
        return (Class<?>) type;
    }

    /**
     * When the runtime class already equals clazz, the number is returned unchanged. A Date target
     * goes through Long and is treated as epoch milliseconds. Any other target gets its accessor
     * name from the simple class name: Double becomes "doubleValue", and Integer becomes
     * "integer", which is rewritten below to "intValue". The accessor is invoked reflectively and
     * the boxed result is cast to T. A target with no such accessor throws NoSuchMethodException.
     */
    public static <T> T numberConvert( Number number,Class<T> clazz) throws Exception,InvocationTargetException{
        if(number.getClass() == clazz){
            return (T) number;
        }else if(clazz == Date.class){
            return (T) new Date(numberConvert(number,Long.class));
        }else{
            String type = clazz.getName();
            // Keeps the text after the last dot, e.g. "java.lang.Long" becomes "Long".
            type = type.substring(type.lastIndexOf(".")+1);
            type = firstLetter(type,false);
            // Integer's accessor on Number is intValue
            if(type.equals("integer")){
                type = "int";
            }
            Method valueMethod = number.getClass().getMethod(type+"Value");
            return (T)valueMethod.invoke(number);
        }
    }

    /**
     * Changes the case of the first character only. An empty word throws
     * StringIndexOutOfBoundsException from substring(0,1).
     */
    private static String firstLetter(String word,boolean upper){
        String first = word.substring(0,1);
        if(upper){
            first = first.toUpperCase();
        }else{
            first = first.toLowerCase();
        }
        word = first+word.substring(1);
        return word;
    }
}
