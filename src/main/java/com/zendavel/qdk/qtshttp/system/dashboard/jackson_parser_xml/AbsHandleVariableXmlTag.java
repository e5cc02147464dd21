/*
 * Fills subclass-supplied objects from XML tags that Jackson cannot map to declared properties,
 * grouping tags that share a base name but differ in numeric suffix. A subclass returns pairs of a
 * class and an Integer-keyed map. The constructor records each annotated localName against its
 * Java field name, and @JsonAnySetter routes every unknown tag and value to handleJsonParseErrors.
 * For each registered class, extractTag splits the tag into base and number, a field whose name or
 * localName equals the base is found, and the instance stored under that number in the class's map
 * (created on first use) receives the value via setFieldValue. Nested values arriving as maps are
 * expanded recursively, and all results accumulate in the maps of the subclass's list.
 */
package com.zendavel.qdk.qtshttp.system.dashboard.jackson_parser_xml;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbsHandleVariableXmlTag {

    /**
     * Each entry is cast unchecked to a Pair of target class and its map from suffix number (or
     * hash key for nested objects) to instance.
     */
    private List<Object> xmlTagDataList = new ArrayList<>();
    /**
     * Maps an XML localName to a Java field name across all registered classes; when two classes
     * share a localName, the later class in the list wins.
     */
    private final LinkedHashMap<String, String> annotationToFieldMap = new LinkedHashMap<>();

    public AbsHandleVariableXmlTag() {
        // This runs inside the superclass constructor, before the subclass's own field
        // initializers. A null result leaves the list null, and every unknown tag is then ignored.
        xmlTagDataList = getXmlTagClassList();
        if (xmlTagDataList != null) {
            for (Object info : xmlTagDataList) {
                Pair<Class<?>, LinkedHashMap<Integer, Object>> pair = (Pair<Class<?>, LinkedHashMap<Integer, Object>>) info;
                annotationToFieldMap.putAll(getAnnotationToFieldMap(pair.first));
            }
        }
    }

    protected abstract List<Object> getXmlTagClassList();

    @JsonAnySetter
    public <T> void handleJsonParseErrors(String xmlTag, T data) {
        // One exception from any class aborts the whole loop, so classes later in the list miss
        // this tag, and the exception is swallowed silently.
        try{
            if (xmlTagDataList != null) {
                for (Object info : xmlTagDataList) {
                    assignXmlTagValueToField(xmlTag, data, info);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private <T> void assignXmlTagValueToField(
            String xmlTag,
            T data,
            Object tagDataMap) throws IllegalAccessException, InstantiationException, NoSuchFieldException {

        Pair<Class<?>, LinkedHashMap<Integer, Object>> pair = (Pair<Class<?>, LinkedHashMap<Integer, Object>>) tagDataMap;
        Class<?> defaultClass = pair.first;

        // Check all fields in the class for a match
        for (Field field : defaultClass.getDeclaredFields()) {
            String jsonFieldName = "";
            String annotationField = "";
            boolean isAnnotationNameExist = false;

            try {
                JacksonXmlProperty jacksonJsonProperty = field.getAnnotation(JacksonXmlProperty.class);
                if (jacksonJsonProperty != null) {
                    jsonFieldName = jacksonJsonProperty.localName();
                    annotationField = jacksonJsonProperty.localName();
                    isAnnotationNameExist = true;
                } else {
                    jsonFieldName = field.getName();
                }
            } catch (Exception e) {
                DebugLog.log(e);
                continue;
            }
            // "rx2" gives prefix "rx" and index 2. A tag with no digit run leaves the prefix empty
            // and the index 1. A suffix too large for int throws and ends processing of this tag.
            Pair<String, String> pair2 = extractTag(xmlTag);
            int index = 1;
            String prefix = "";
            if (pair2 != null) {
                prefix = pair2.first;
                index = Integer.parseInt(pair2.second);
            }
            if (prefix == null || !prefix.equals(jsonFieldName)) {
                continue;
            }
            if (isAnnotationNameExist) {
                // Reflection needs the declared Java name, so an annotated field is translated
                // back from its XML localName.
                jsonFieldName = annotationToFieldMap.get(annotationField);
            }
            Pair<LinkedHashMap<Integer, Object>, Class<?>> fieldPair = findFieldNameFromMatchedClass(defaultClass, jsonFieldName);
            LinkedHashMap<Integer, Object> map = fieldPair.first;
            Class<?> matchedClass = fieldPair.second;
            Object instance = null;
            // Instances are keyed by suffix, so "rx1" and "tx1" fill the same object while "rx2"
            // creates a second one. newInstance needs an accessible no-argument constructor.
            if (map.get(index) == null) {
                instance = matchedClass.newInstance();
                map.put(index, instance);
            } else {
                instance = map.get(index);
            }

            Class<?> instanceClass = instance.getClass();
            Field fieldOfInstanceClass = instanceClass.getDeclaredField(jsonFieldName);
            fieldOfInstanceClass.setAccessible(true);
            setFieldValue(
                    fieldOfInstanceClass,
                    instance,
                    data,
                    xmlTag);
        }
    }

    private Pair<LinkedHashMap<Integer, Object>, Class<?>> findFieldNameFromMatchedClass(Class defaultClass, String jsonFieldName) {
        for (Object fileInfo : xmlTagDataList) {
            Pair<Class<?>, LinkedHashMap<Integer, Object>> pair = (Pair<Class<?>, LinkedHashMap<Integer, Object>>) fileInfo;
            Class<?> fileClass = pair.first;
            LinkedHashMap<Integer, Object> fileMap = pair.second;
            try {
                if (defaultClass != null) {
                    if (defaultClass == fileClass) {
                        Field field = fileClass.getDeclaredField(jsonFieldName);
                        return new Pair<>(fileMap, fileClass);
                    } else {
                        //do nothing, and wait next round,check next pair
                    }
                } else {
                    Field field = fileClass.getDeclaredField(jsonFieldName);
                    defaultClass = fileClass;
                    return new Pair<>(fileMap, defaultClass);
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private LinkedHashMap<String, String> getAnnotationToFieldMap(Class<?> cls) {
        LinkedHashMap<String, String> annotationToFieldMap = new LinkedHashMap<>();
        for (Field field : cls.getDeclaredFields()) {
            JacksonXmlProperty annotation = field.getAnnotation(JacksonXmlProperty.class);
            if (annotation != null) {
                annotationToFieldMap.put(annotation.localName(), field.getName());
            }
        }
        return annotationToFieldMap;
    }

    /**
     * Splits on the last digit run that follows a non-digit and keeps any text after it: "eth0_rx"
     * yields ("eth_rx","0"), and "rx12" yields ("rx","12"). An empty tag, or one like "rx" or
     * "2rx" with no such run, gives null.
     */
    public Pair<String, String> extractTag(String xmlTag) {
        String mainPart = "";
        String number = "";
        if (TextUtils.isEmpty(xmlTag)) {
            return null;
        }


        try {
            Pattern pattern = Pattern.compile("(.*\\D)(\\d+)(\\D*)$");
            Matcher matcher = pattern.matcher(xmlTag);
            if (matcher.matches()) {
                mainPart = matcher.group(1) + matcher.group(3);
                number = matcher.group(2);
                return new Pair<>(mainPart, number);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            DebugLog.log("240702 - xmlTag: " + xmlTag + ", Text: " + mainPart + ", Number: " + number);
        }
        return null;
    }

    /**
     * Cases are tried in order: an assignable value is stored as is, a primitive field gets the
     * value converted through its string form, and a map from a nested element becomes
     * sub-objects.
     */
    public void setFieldValue(Field field, Object instance, Object data, String xmlTag) throws IllegalAccessException {
        Class<?> fieldType = field.getType();
        if (isCompatibleType(fieldType, data)) {
            field.set(instance, data); // Directly set non-primitive types
        } else if (fieldType.isPrimitive()) {
            field.set(instance, convertToPrimitive(fieldType, data)); // Convert and set primitive types
        } else if (data instanceof LinkedHashMap) {
            LinkedHashMap<String, Object> subMap = (LinkedHashMap<String, Object>) data;
            Object subInstance = null;
            for (String subKey : subMap.keySet()) {
                Pair<String, String> pair = extractTag(subKey);
                if (pair == null) {
                    pair = new Pair<>(subKey, "1");
                }
                int annotationId = Integer.parseInt(pair.second);
                try {
                    // With a null class, the first registered class declaring a field named like
                    // the raw subtag base is used; localNames are not translated here.
                    Pair<LinkedHashMap<Integer, Object>, Class<?>> fieldPair = findFieldNameFromMatchedClass(null, pair.first);
                    if (fieldPair != null) {
                        LinkedHashMap<Integer, Object> map = fieldPair.first;
                        Class<?> matchedClass = fieldPair.second;
                        // A subtag "rx" under "eth0" defaults to id 1, giving key "eth0_1".
                        // Sibling subtags without digits therefore share one sub-object, and later
                        // values for the same outer tag reuse it.
                        String newKey = xmlTag + "_" + annotationId;
                        int hashcode = newKey.hashCode();
                        if (map.get(hashcode) == null) {
                            subInstance = matchedClass.newInstance();
                            map.put(hashcode, subInstance);
                            try {
                                // Each newly created sub-instance replaces the field value, except
                                // that a List field gets the sub-instance appended to its entries.
                                if (field.getType().isAssignableFrom(List.class)) {
                                    List<Object> current = (List<Object>) field.get(instance);
                                    List<Object> list = current == null ? new ArrayList<>() : new ArrayList<>(current);
                                    list.add(subInstance);
                                    field.set(instance, list);
                                } else {
                                    field.set(instance, subInstance);
                                }
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        } else {
                            subInstance = map.get(hashcode);
                        }
                        if (subInstance != null) {
                            Field subField = subInstance.getClass().getDeclaredField(pair.first);
                            subField.setAccessible(true);
                            // The outer xmlTag is passed down, so deeper levels are keyed by that
                            // same tag too.
                            setFieldValue(subField, subInstance, subMap.get(subKey), xmlTag);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            DebugLog.log("field:" + field);
        } else {
            // Data is neither compatible nor a map, so it is only logged
            DebugLog.log("Incompatible type: " + data.getClass().getName() + " for field " + field.getName());
        }
    }

    private static boolean isCompatibleType(Class<?> fieldType, Object data) {
        if (data == null) {
            // Null passes only for reference fields. A primitive field sends it on to conversion,
            // where String.valueOf yields "null": a boolean becomes false and the numeric parses
            // throw.
            return !fieldType.isPrimitive();
        }
        return fieldType.isAssignableFrom(data.getClass());
    }

    private static Object convertToPrimitive(Class<?> fieldType, Object data) {
        if (fieldType == int.class) return Integer.valueOf(String.valueOf(data));
        if (fieldType == boolean.class) return Boolean.valueOf(String.valueOf(data));
        if (fieldType == long.class) return Long.valueOf(String.valueOf(data));
        if (fieldType == double.class) return Double.valueOf(String.valueOf(data));
        if (fieldType == float.class) return Float.valueOf(String.valueOf(data));
        // An empty string makes charAt throw.
        if (fieldType == char.class) return String.valueOf(data).charAt(0);
        if (fieldType == byte.class) return Byte.valueOf(String.valueOf(data));
        if (fieldType == short.class) return Short.valueOf(String.valueOf(data));
        // Among primitive types, only void is left to reach this point.
        throw new IllegalArgumentException("Cannot convert " + data.getClass().getName() + " to " + fieldType.getName());
    }

}
