package dev.ralvilin.common.util;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.Primitives;

import dev.ralvilin.common.other.DateDeserializer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class JsonUtils {

    private static final String DATE_TIME_FORMAT_FOR_DB = "yyyy-MM-dd HH:mm:ss";
    private static final String ENCODING_UTF_8 = "UTF-8";
    private static final String EXTENSION_JSON = ".json";


    /**
     * Generate JSON format into a file
     * @param objectToSync Object data used to generate
     * @param fileName JSON file name
     * @param todayFolder Folder stored file
     */
    public static void generateJSONFile(Object objectToSync, String fileName, String todayFolder) throws IOException {
        //Make json data format from object list
        GsonBuilder gson = new GsonBuilder();
        // Only fields marked @Expose are written. A model field without the annotation is silently
        // left out of the file.
        gson.excludeFieldsWithoutExposeAnnotation();
        gson.setDateFormat(DATE_TIME_FORMAT_FOR_DB);
        gson.registerTypeAdapter(Date.class, new DateDeserializer());
        String convertedJsonString = gson.setPrettyPrinting().create().toJson(objectToSync);
        try {
            //Write data to file
            if (!fileName.toLowerCase().endsWith(EXTENSION_JSON)) {
                // The extension check ignores case, so "data.JSON" keeps its name while "data"
                // becomes "data.json".
                fileName += EXTENSION_JSON;
            }
            // The target folder must already exist, because no directories are created here. A
            // write failure is printed and thrown on to the caller.
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(todayFolder + File.separator + fileName), ENCODING_UTF_8))) {
                writer.write(convertedJsonString);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Generate JSON format into a file
     * @param type Java type of objects in list
     * @param generatedObjectList Object list data used to generate
     * @param fileName JSON file name
     * @param todayFolder Folder stored file
     */
    public static <T> void generateJSONFile(Class type, List<T> generatedObjectList, String fileName, String todayFolder) throws IOException {
        //Make json data format from object list
        GsonBuilder gson = new GsonBuilder();
        gson.excludeFieldsWithoutExposeAnnotation();
        gson.setDateFormat(DATE_TIME_FORMAT_FOR_DB);
        gson.registerTypeAdapter(Date.class, new DateDeserializer());
        // Passing the explicit ArrayList<type> lets Gson serialize each element as the given
        // class, which matters because the List<T> type argument is erased at runtime.
        String convertedJsonString = gson.setPrettyPrinting().create().toJson(generatedObjectList, $Gson$Types
                .newParameterizedTypeWithOwner(null, ArrayList.class, type));
        try {
            //Write data to file
            if (!fileName.endsWith(EXTENSION_JSON)) {
                fileName += EXTENSION_JSON;
            }
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(todayFolder + File.separator + fileName), ENCODING_UTF_8))) {
                writer.write(convertedJsonString);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Read JSON format from a file
     * @param activity Activity on which is running
     * @param type Java type of objects in list
     * @param fileName JSON file name
     * @param resourcePath Directory stored file
     * @return Object list from json
     */
    public static <T> ArrayList<T> readJSONFile (Activity activity, Class type, String fileName, String resourcePath) throws Exception {
        // This uses the same builder settings as the writers, so a file produced by
        // generateJSONFile reads back with matching dates and field selection.
        GsonBuilder gBuilder = new GsonBuilder();
        gBuilder.excludeFieldsWithoutExposeAnnotation();
        gBuilder.setDateFormat(DATE_TIME_FORMAT_FOR_DB);
        gBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gBuilder.create();
        // Fields without @Expose are skipped on read as well, so they keep their default values.
        try (BufferedReader reader = new BufferedReader(new FileReader(resourcePath + File.separator + fileName))) {
            return gson.fromJson(reader, $Gson$Types
                    .newParameterizedTypeWithOwner(null, ArrayList.class, type));
        }
    }

    /**
     * Read JSON format from a file
     * @param activity Activity on which is running
     * @param type Java type of objects in list
     * @param fullPathFileName Full path json file name
     * @return Object list from json
     */
    public static <T> ArrayList<T> readJSONFile (Activity activity, Class type, String fullPathFileName) throws Exception {
        GsonBuilder gBuilder = new GsonBuilder();
        gBuilder.excludeFieldsWithoutExposeAnnotation();
        gBuilder.setDateFormat(DATE_TIME_FORMAT_FOR_DB);
        gBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gBuilder.create();
        try (BufferedReader reader = new BufferedReader(new FileReader(fullPathFileName))) {
            return gson.fromJson(reader, $Gson$Types
                    .newParameterizedTypeWithOwner(null, ArrayList.class, type));
        }
    }

    /**
     * Parsing json object string to list of targetted object
     * @param activity Activity on which is running
     * @param className Class name of model
     * @param jsonString Json object string to convert
     * @return List in java type expected
     */
    public static <T> ArrayList<T> readJSONString(Context activity, Class className, String jsonString) throws Exception {
        GsonBuilder gBuilder = new GsonBuilder();
        gBuilder.excludeFieldsWithoutExposeAnnotation();
        gBuilder.setDateFormat(DATE_TIME_FORMAT_FOR_DB);
        gBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gBuilder.create();
        // A null or empty jsonString makes Gson return null rather than an empty list.
        return gson.fromJson(jsonString, $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, className));
    }

    public static <T> T fromJsonToObject(String jsonString, Class<T> className) throws Exception {
        Gson gson = new Gson();
        T obj = gson.fromJson(jsonString, className);
        // wrap maps a primitive class such as int.class to Integer.class, so the cast does not
        // fail for primitive targets.
        return Primitives.wrap(className).cast(obj);
    }

    public static String toJson(Object obj) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        return json;
    }

    public static <T> ArrayList<T> fromJsonToObjectList(Activity activity, String jsonString, Class classType) throws Exception {
        GsonBuilder gBuilder = new GsonBuilder();
        Gson gson = gBuilder.create();
        return gson.fromJson(jsonString, $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, classType));
    }

    public static boolean isEmptyObject(JSONObject object) {
        // names() returns null when the object has no keys, so an object like {} counts as empty.
        return (object.names() == null);
    }

    /**
     * Only the array under the first key the iterator returns is parsed, and any other keys are
     * ignored. An object with no keys gives null, and a first value that is not an array throws a
     * JSONException.
     */
    public static <T> ArrayList<T> readJSONFileToStringAndParse(Context activity, Class type, String fullPathFileName) throws Exception {
        String jsonString = FilesUtils.readFileToString(new File(fullPathFileName));
        JSONObject firstKeyJson = new JSONObject(jsonString);
        Iterator<String> tempIter = firstKeyJson.keys();
        if (tempIter.hasNext()) {
            return JsonUtils.readJSONString(activity, type, firstKeyJson.getJSONArray(tempIter.next()).toString());
        } else {
            return null;
        }
    }

    public static <T> ArrayList<T> readJSONDataStringAndParse(Context activity, Class type, String json) throws Exception {
        JSONObject firstKeyJson = new JSONObject(json);
        Iterator<String> tempIter = firstKeyJson.keys();
        if (tempIter.hasNext()) {
            return JsonUtils.readJSONString(activity, type, firstKeyJson.getJSONArray(tempIter.next()).toString());
        } else {
            return null;
        }
    }

    /**
     * getAsJsonArray throws if the list serializes to something other than an array, for example a
     * null list, which becomes JsonNull.
     */
    public static <T> JsonArray convertListToJSONArray(List<T> listObject) {
        GsonBuilder gBuilder = new GsonBuilder();
        Gson gson = gBuilder.create();
        JsonElement jsonElement = gson.toJsonTree(listObject);
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        return jsonArray;
    }

    public static <T> T readJsonElementToPojo(Class<T> classType, JsonElement jsElement) throws Exception {
        GsonBuilder gBuilder = new GsonBuilder();
        gBuilder.setDateFormat(DATE_TIME_FORMAT_FOR_DB);
        gBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gBuilder.create();
        Object pojo = gson.fromJson(jsElement, classType);
        return Primitives.wrap(classType).cast(pojo);
    }

    public static <T> ArrayList<T> readJsonElementToPojoList(Class<T> classType, JsonElement jsElement) throws Exception {
        GsonBuilder gBuilder = new GsonBuilder();
        gBuilder.setDateFormat(DATE_TIME_FORMAT_FOR_DB);
        gBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gBuilder.create();
        ArrayList<T> pojoList = gson.fromJson(jsElement, $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, classType));
        return pojoList;
    }
}
