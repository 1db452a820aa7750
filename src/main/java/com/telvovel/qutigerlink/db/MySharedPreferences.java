/*
 * Wraps one SharedPreferences file, opened in private mode, and stores values under caller-chosen
 * keys. Primitives and strings go in directly. DeviceEntity and LoginBindEntity are
 * Java-serialized and Base64-encoded into a string, while lists and the TreeMap are written as
 * Gson JSON strings. The store and its single editor are static, so every instance reads and
 * writes the same file through the same editor, and each setter commits at once. Getters return a
 * fixed default when nothing is stored: an empty string, false, 0 or 0.0f for primitives, and null
 * for objects and collections.
 */
package com.telvovel.qutigerlink.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.entity.LoginBindEntity;
import com.telvovel.qutigerlink.entity.PlaceEntity;
import com.telvovel.qutigerlink.entity.TimerEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * SharedPreferences
 */
public class MySharedPreferences {
    /**
     * This is the name of the preferences file, and every instance opens the same one.
     */
    private static final String SP_NAME = "QutigerLink";
    private Context mcontext;
    /**
     * This field is static but assigned in the constructor, so each new instance replaces the
     * store seen by all instances.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * One editor is shared by every setter, and each put is followed by commit(), which writes to
     * disk synchronously.
     */
    private static SharedPreferences.Editor spEdit;
    /**
     * The instance is created by getInstance on its first call and reused afterwards.
     */
    private static MySharedPreferences instance;

    // 存储string类型默认值
    private String defaultString = "";
    // 存储boolean类型默认值
    private boolean defaultBoolean = false;
    // 存储int类型默认值
    private Integer defaultInt = 0;
    // 存储float类型默认值
    private float defaultFloat = 0.0f;
    /**
     * The object and collection getters return these null defaults when the store is unavailable
     * or the stored text cannot be turned back into a value, so callers must handle null.
     */
    private Set<String> defaultSet = null;
    private TreeSet<DeviceEntity> defaultDeviceEntitySet = null;
    private List<String> defaultStringList = null;
    private List<Boolean> defaultBooleanList = null;
    private List<TimerEntity> defaultTimerList = null;
    private List<DeviceEntity> defaultDeviceEntityList = null;
    private List<PlaceEntity> defaultPlaceEntityList = null;
    private DeviceEntity defaultDeviceEntity = null;
    private LoginBindEntity defaultLoginBindEntity = null;
    private TreeMap<String, DeviceEntity> defaultTreeMap = null;
    private List<Integer> defaultIntList = null;

    /**
     * MODE_PRIVATE makes the file readable only by this app, and building an instance directly
     * also reassigns the static store and editor.
     */
    public MySharedPreferences(Context context) {
        mcontext = context;
        sharedPreferences = mcontext.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        spEdit = sharedPreferences.edit();
    }

    /**
     * 获取当前的sp实例
     *
     * @param context
     * @return
     */
    public static MySharedPreferences getInstance(Context context) {
        // Only the first call's context is used, and later calls ignore their argument and return
        // the same instance.
        if (null == instance) {
            return instance = new MySharedPreferences(context);
        }
        return instance;
    }

    /**
     * 存储string类型的数据
     *
     * @param key
     * @param value
     */
    public void setStringValue(String key, String value) {
        // The null checks in the setters matter only if an instance method runs before any
        // constructor has set the statics.
        if (null != spEdit) {
            spEdit.putString(key, value);
            spEdit.commit();
        }
    }

    /**
     * 获取string类型的数据
     *
     * @param key
     * @return String
     */
    public String getStringValue(String key) {
        if (null != sharedPreferences) {
            // A missing key yields "", not null.
            return sharedPreferences.getString(key, defaultString);
        }
        return defaultString;
    }

    /**
     * 存储boolean类型的数据
     *
     * @param key
     * @param value
     */
    public void setBooleanValue(String key, boolean value) {
        if (null != spEdit) {
            spEdit.putBoolean(key, value);
            spEdit.commit();
        }
    }

    /**
     * 取得boolean类型的数据
     *
     * @param key
     * @return boolean
     */
    public boolean getBooleanValue(String key) {
        if (null != sharedPreferences) {
            return sharedPreferences.getBoolean(key, defaultBoolean);
        }
        return defaultBoolean;
    }

    /**
     * 存储boolean类型的数据
     *
     * @param key
     * @param value
     */
    public void setBoolean(String key, boolean value) {
        // This does the same as setBooleanValue.
        if (null != spEdit) {
            spEdit.putBoolean(key, value);
            spEdit.commit();
        }
    }

    /**
     * 取得boolean类型的数据
     *
     * @param key
     * @return boolean
     */
    public boolean getBoolean(String key, boolean value) {
        // Unlike getBooleanValue, the caller supplies the fallback, so getBoolean("k", true) on a
        // missing key returns true.
        if (null != sharedPreferences) {
            return sharedPreferences.getBoolean(key, value);
        }
        return value;
    }

    /**
     * 存储int类型的数据
     *
     * @param key
     * @param value
     */
    public void setIntValue(String key, Integer value) {
        if (null != spEdit) {
            // putInt unboxes value, so a null Integer throws NullPointerException here.
            spEdit.putInt(key, value);
            spEdit.commit();
        }
    }

    /**
     * 获取int类型的数据
     *
     * @param key
     * @return int
     */
    public Integer getIntValue(String key) {
        if (null != sharedPreferences) {
            // A missing key gives 0, which is indistinguishable from a stored 0.
            return sharedPreferences.getInt(key, defaultInt);
        }
        return defaultInt;
    }

    /**
     * 存储float类型的数据
     *
     * @param key
     * @param value
     */
    public void setFloatValue(String key, float value) {
        if (null != spEdit) {
            spEdit.putFloat(key, value);
            spEdit.commit();
        }
    }

    /**
     * 获取float类型的数据的方法
     *
     * @param key
     * @return float
     */
    public float getFloatValue(String key) {
        if (null != sharedPreferences) {
            return sharedPreferences.getFloat(key, defaultFloat);
        }
        return defaultFloat;
    }

    public void setDeviceEntity(String key, DeviceEntity obj) {
        if (null != spEdit) {

            // If obj is not Serializable, ObjectOutputStream fails inside object2String and "" is
            // stored instead.
            String deviceString = object2String(obj);
            spEdit.putString(key, deviceString);
            spEdit.commit();
        }
    }

    /**
     * 获取DeviceEntity类型的数据的方法
     *
     * @param key
     * @return DeviceEntity.class
     */
    public DeviceEntity getDeviceEntity(String key) {
        if (null != sharedPreferences) {
            // The key should hold text written by setDeviceEntity, because any other stored type
            // under this key fails or yields something that is not a DeviceEntity.
            String string = sharedPreferences.getString(key, defaultString);
            if (string != null) {

                // string2Object returns null when the text cannot be decoded into an object, and
                // the cast throws ClassCastException if the object is some other class.
                DeviceEntity deviceEntity = (DeviceEntity) string2Object(string);
                return deviceEntity;
            }
        }
        return defaultDeviceEntity;
    }

    public void setLoginBindEntity(String key, LoginBindEntity obj) {
        if (null != spEdit) {

            // LoginBindEntity is stored in the same serialized Base64 form as DeviceEntity.
            String loginBindString = object2String(obj);
            spEdit.putString(key, loginBindString);
            spEdit.commit();
        }
    }

    /**
     * 获取LoginBindEntity类型的数据的方法
     *
     * @param key
     * @return LoginBindEntity.class
     */
    public LoginBindEntity getLoginBindEntity(String key) {
        if (null != sharedPreferences) {
            String string = sharedPreferences.getString(key, defaultString);
            if (string != null) {

                // This cast has the same ClassCastException risk as the DeviceEntity getter if the
                // key holds a different serialized class.
                LoginBindEntity loginBindEntity = (LoginBindEntity) string2Object(string);
                return loginBindEntity;
            }
        }
        return defaultLoginBindEntity;
    }

    public void setDeviceEntityList(String key, List<DeviceEntity> obj) {
        if (null != spEdit) {
            Gson gson = new Gson();
            // Gson writes the list as a JSON array string; a null list becomes the text "null".
            String json = gson.toJson(obj);
            spEdit.putString(key, json);
            spEdit.commit();
        }
    }

    /**
     * 取得数据的方法
     *
     * @param key
     * @return List<DeviceEntity> obj
     */
    public List<DeviceEntity> getDeviceEntityList(String key) {
        if (null != sharedPreferences) {
            String string = sharedPreferences.getString(key, defaultString);
            if (string != null) {
                List<DeviceEntity> list = null;
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the element type, so Gson builds
                // DeviceEntity objects rather than generic maps.
                list = gson.fromJson(string, new TypeToken<List<DeviceEntity>>() {
                }.getType());
                return list;
            }
        }
        return defaultDeviceEntityList;
    }

    public void setPlaceEntityList(String key, List<PlaceEntity> obj) {
        if (null != spEdit) {
            Gson gson = new Gson();
            // Only fields Gson can see are kept, so an entity round-trips through its JSON fields,
            // not through Java serialization.
            String json = gson.toJson(obj);
            spEdit.putString(key, json);
            spEdit.commit();
        }
    }

    /**
     * 获取数据的方法
     *
     * @param key
     * @return List<PlaceEntity> obj
     */
    public List<PlaceEntity> getPlaceEntityList(String key) {
        if (null != sharedPreferences) {
            String string = sharedPreferences.getString(key, defaultString);
            if (string != null) {
                List<PlaceEntity> list = null;
                Gson gson = new Gson();
                // As with device lists, the TypeToken makes each element a PlaceEntity.
                list = gson.fromJson(string, new TypeToken<List<PlaceEntity>>() {
                }.getType());
                return list;
            }
        }
        return defaultPlaceEntityList;
    }

    public void setStringlist(String key, List<String> stringList) {
        if (null != spEdit) {
            Gson gson = new Gson();
            // For example, a list of "a" and "b" is stored as ["a","b"].
            String json = gson.toJson(stringList);
            spEdit.putString(key, json);
            spEdit.commit();
        }
    }

    /**
     * 获取集合类型的数据的方法
     *
     * @param key
     * @return List<String> set
     */
    public List<String> getStringlist(String key) {
        if (null != sharedPreferences) {
            String string = sharedPreferences.getString(key, defaultString);
            if (string != null) {
                List<String> list = null;
                Gson gson = new Gson();
                // When the stored JSON does not have the shape of an array, fromJson throws, and
                // that exception is not caught here.
                list = gson.fromJson(string, new TypeToken<List<String>>() {
                }.getType());
                return list;
            }
        }
        return defaultStringList;
    }

    public void setBooleanlist(String key, List<Boolean> set) {
        if (null != spEdit) {
            Gson gson = new Gson();

            String json = gson.toJson(set);

            spEdit.putString(key, json);
            spEdit.commit();
        }
    }

    /**
     * 获取集合类型的数据的方法
     *
     * @param key
     * @return List<Boolean> set
     */
    public List<Boolean> getBooleanlist(String key) {
        if (null != sharedPreferences) {
            String string = sharedPreferences.getString(key, defaultString);
            if (string != null) {
                List<Boolean> list = null;
                Gson gson = new Gson();
                // The TypeToken makes each element a Boolean when read back.
                list = gson.fromJson(string, new TypeToken<List<Boolean>>() {
                }.getType());
                return list;
            }
        }
        return defaultBooleanList;
    }

    public void setIntlist(String key, List<Integer> set) {
        if (null != spEdit) {
            Gson gson = new Gson();

            // For example, a list of 1 and 2 is stored as [1,2].
            String json = gson.toJson(set);

            spEdit.putString(key, json);
            spEdit.commit();
        }
    }

    /**
     * 获取集合类型的数据的方法
     *
     * @param key
     * @return List<Integer> set
     */
    public List<Integer> getIntlist(String key) {
        if (null != sharedPreferences) {
            String string = sharedPreferences.getString(key, defaultString);
            if (string != null) {
                List<Integer> list = null;
                Gson gson = new Gson();
                // Because the type is given as Integer, JSON numbers are read back as Integer
                // rather than Double.
                list = gson.fromJson(string, new TypeToken<List<Integer>>() {
                }.getType());
                return list;
            }
        }
        return defaultIntList;
    }

    public void setTimerlist(String key, List<TimerEntity> set) {
        if (null != spEdit) {
            Gson gson = new Gson();

            String json = gson.toJson(set);

            spEdit.putString(key, json);
            spEdit.commit();
        }
    }

    /**
     * 获取集合类型的数据的方法
     *
     * @param key
     * @return List<TimerEntity> set
     */
    public List<TimerEntity> getTimerlist(String key) {
        if (null != sharedPreferences) {
            String string = sharedPreferences.getString(key, defaultString);
            if (string != null) {
                List<TimerEntity> list = null;
                Gson gson = new Gson();
                list = gson.fromJson(string, new TypeToken<List<TimerEntity>>() {
                }.getType());
                return list;
            }
        }
        return defaultTimerList;
    }

    public void setTreeMap(String key, TreeMap<String, DeviceEntity> set) {
        if (null != spEdit) {
            Gson gson = new Gson();

            // The map is written as a JSON object keyed by its String keys.
            String json = gson.toJson(set);

            spEdit.putString(key, json);
            spEdit.commit();
        }
    }

    /**
     * 获取集合类型的数据的方法
     *
     * @param key
     * @return TreeMap<String, DeviceEntity> set
     */
    public TreeMap<String, DeviceEntity> getTreeMap(String key) {
        if (null != sharedPreferences) {
            String string = sharedPreferences.getString(key, defaultString);
            if (string != null) {
                TreeMap<String, DeviceEntity> list = null;
                Gson gson = new Gson();
                // Gson fills a new TreeMap, so the entries come back sorted by key.
                list = gson.fromJson(string, new TypeToken<TreeMap<String, DeviceEntity>>() {
                }.getType());
                return list;
            }
        }
        return defaultTreeMap;
    }

    /**
     * This comparator orders entities by comparing the strings returned by getDeviceId, so a null
     * id throws NullPointerException.
     */
    class DeviceIdComparator implements Comparator<DeviceEntity> {
        /*
         * int compare(DeviceEntity o1, DeviceEntity o2) 返回一个基本类型的整型，
         * 返回负数表示：o1 小于o2，
         * 返回0 表示：o1和o2相等，
         * 返回正数表示：o1大于o2。
         */
        @Override
        public int compare(DeviceEntity o1, DeviceEntity o2) {
            return o1.getDeviceId().compareTo(o2.getDeviceId());
        }

    }

    /**
     * 清空sp方法
     */
    public void clearSp() {
        if (null != spEdit) {
            // Every key in this file is removed, including those written by other callers of the
            // shared store.
            spEdit.clear();
            spEdit.commit();
        }
    }

    /**
     * 删除sp中的countryId的方法
     */
    public void removeCountry() {
        if (null != spEdit) {
            // Only the "countryId" entry is removed, and all other keys remain.
            spEdit.remove("countryId");
            spEdit.commit();
        }
    }

    /**
     * This returns "" when writing fails, so a failed save overwrites the key with an empty
     * string.
     */
    private String object2String(Object obj) {
        String SerStr = "";
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        try {

            //序列化
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // writeObject also writes the objects that obj references, so each of them must be
            // Serializable too.
            oos.writeObject(obj);
            //对可序列化的字节数据进行基于Base64编码算法的编码
            SerStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return SerStr;
    }

    /**
     * This returns null on any failure inside try, including a missing class or truncated data.
     */
    private Object string2Object(String str) {
        //首先进行Base64解码
        byte[] base64Bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        //反序列化
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            ois.close();//关闭数据流
            // The caller casts this object to the type it expects.
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
