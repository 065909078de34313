/*
 * Room converters that store a List<Permission> as one JSON string and parse it back with a
 * TypeToken, so Gson builds Permission elements rather than generic maps.
 */
package com.calleza.basealgorithm.database.dk.Entity;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import com.calleza.blekeylib.dk.bean.entity.Permission;
import java.util.Collections;
import java.util.List;

public class PermissionTypeConverter {
    Gson gson = new Gson();

    @TypeConverter
    public String someObjectListToString(List<Permission> someObjects) {
        return gson.toJson(someObjects);
    }

    @TypeConverter
    public List<Permission> stringTOSomeObjectList(String data) {
        // A NULL column becomes an empty immutable list instead of null.
        if (data == null) {
            return Collections.emptyList();
        }

        Type listType = new TypeToken<List<Permission>>() {}.getType();

        return gson.fromJson(data, listType);
    }
}
