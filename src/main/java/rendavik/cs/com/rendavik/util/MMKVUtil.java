/*
 * Wraps the MMKV key-value store behind static methods and holds the default MMKV instance in kv
 * once init has run. savePreference and getPreference take an untyped value or default and
 * dispatch on its runtime type to the matching MMKV encode or decode call. Serializable objects
 * are written as Base64 text of their Java serialization. init also copies the old "myData"
 * SharedPreferences file once, guarded by a stored flag. The remaining methods are thin typed
 * pass-throughs that read kv without a null check, so init must run before any of them.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

public class MMKVUtil {
    private static final String TAG = MMKVUtil.class.getSimpleName();
    /**
     * Null until init runs; until then savePreference and getPreference log an error and do
     * nothing else.
     */
    private static MMKV kv;

    public static void init(Context context) {
        MMKV.initialize(context);
        kv = MMKV.defaultMMKV();

        // 统一使用mmkv 存储系统
        Boolean hasTransform = (Boolean) getPreference(context, "sharedData2mmkv", false);
        if (!hasTransform) {
            // The import goes into the MMKV instance with ID "cs_preference_file", which is a
            // separate instance from the default kv that savePreference and getPreference use.
            MMKV mmkv = MMKV.mmkvWithID("cs_preference_file");
            SharedPreferences oldPref = context.getSharedPreferences("myData", 0);
            mmkv.importFromSharedPreferences(oldPref);
            // commit clears the old file synchronously. Once the flag below is stored, later calls
            // to init skip the migration.
            oldPref.edit().clear().commit();
            savePreference(context, "sharedData2mmkv", true);
        }
    }


    /**
     * context is not read here, and writes go to kv. The branch order matters: String, the boxed
     * numbers and byte[] are all Serializable, so they must be tested before the Serializable
     * branch or they would be stored as serialized Base64 text. Objects that match none of the
     * branches are stored as their toString() text.
     */
    public static void savePreference(Context context, final String key, final Object value) {
        if (kv == null) {
            Log.e(TAG, "MMKVUtil 尚未初始化，请先初始化化后再使用");
            return;
        }
        // TextUtils.isEmpty also catches a null key. An empty or null key, or a null value, is
        // logged and not stored.
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "key is null");
            return;
        }
        if (null == value) {
            Log.e(TAG, "value is null");
            return;
        }

        if (value instanceof String) {
            kv.encode(key, (String) value);
        } else if (value instanceof Integer) {
            kv.encode(key, (Integer) value);
        } else if (value instanceof Boolean) {
            kv.encode(key, (Boolean) value);
        } else if (value instanceof Float) {
            kv.encode(key, (Float) value);
        } else if (value instanceof Long) {
            kv.encode(key, (Long) value);
        } else if (value instanceof Double) {
            kv.encode(key, (Double) value);
        } else if (value instanceof byte[]) {
            kv.encode(key, (byte[]) value);
        } else if (value instanceof Serializable) {
            // Serializes the object to bytes and stores their Base64 text as a string;
            // getPreference reverses this when it is given a Serializable default. An IOException,
            // for example from a field that cannot be serialized, leaves the key unchanged.
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(value);
                byte[] bytes = baos.toByteArray();
                String string64 = new String(Base64.encode(bytes));
                System.out.println(TAG + " key:" + key + " , string64:" + string64);
                kv.encode(key, string64);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "  保存 " + key + " 的数据出错了： " + e.getMessage());
            }
        } else {
            kv.encode(key, value.toString());
        }
    }


    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param key            键名
     * @param defaultObject  Object
     * @return 得到保存数据
     */
    public static Object getPreference(Context context, String key, Object defaultObject) {
        if (kv == null) {
            Log.e(TAG, "MMKVUtil 尚未初始化，请先初始化化后再使用");
            return defaultObject;
        }
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "key is null");
            return defaultObject;
        }

        // The default's runtime type picks the decoder, so read a value back with a default of the
        // type it was saved as. For example, a value saved as 10L must be read with a Long default
        // such as 0L, not 0. A null default matches no branch and ends in the
        // IllegalArgumentException below.
        if (defaultObject instanceof Integer) {
            return kv.decodeInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return kv.decodeLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return kv.decodeFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return kv.decodeBool(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof String) {
            return kv.decodeString(key, String.valueOf(defaultObject));
        } else if (defaultObject instanceof Double) {
            return kv.decodeDouble(key, (Double) defaultObject);
        } else if (defaultObject instanceof byte[]) {
            // A null result means no bytes are stored under the key, so the default is returned
            // instead.
            byte[] bytes = kv.decodeBytes(key);
            return bytes == null ? defaultObject : bytes;
        } else if (defaultObject instanceof Serializable) {
            // An empty stored string means nothing was saved and returns the default. Any decode
            // or deserialization error is printed and returns null, not the default.
            Object object = null;
            try {
                String string64 = kv.decodeString(key, "");
                if (string64.equals("")) {
                    return defaultObject;
                }
                byte[] base64Bytes = Base64.decode(string64);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                object = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }
        throw new IllegalArgumentException("不能得到这种类型");
    }

    /**
     * Reports whether kv holds the key, whatever type was stored under it.
     */
    public static boolean contains(Context context, String key) {
        return kv.contains(key);
    }

    /**
     * Stores the flag under the fixed key "protocol_check_state"; getProtocolState reads it with a
     * false default, so a state never set reads as false.
     */
    public static void storeProtocolState(Context context, boolean protocolState) {
        String PROTOCOL_STATE = "protocol_check_state";
        savePreference(context, PROTOCOL_STATE, protocolState);
    }

    public static boolean getProtocolState(Context context) {
        String PROTOCOL_STATE = "protocol_check_state";
        return (boolean) getPreference(context, PROTOCOL_STATE, false);
    }


    //==自定义的============
    /**
     * 存储一个String类型的Set
     *
     * @param key  自定义key
     * @param set  存储的String类型的Set
     */
    public static void encodeSet(String key, Set<String> set) {
        kv.encode(key, set);
    }

    /**
     * 存储一个Parcelable对象
     *
     * @param key  自定义key
     * @param obj  Parcelable对象
     */
    public static void encodeParcelable(String key, Parcelable obj) {
        kv.encode(key, obj);
    }

    /**
     * 获取Int类型数据
     *
     * @param key          自定义key
     * @return key值不存在的时返回值为0
     */
    public static Integer decodeInt(String key) {
        return kv.decodeInt(key, 0);
    }

    /**
     * 获取Double类型数据
     *
     * @param key          自定义key
     * @return key值不存在的时返回值为0
     */
    public static Double decodeDouble(String key) {
        return kv.decodeDouble(key, 0);
    }

    /**
     * 获取Long类型数据
     *
     * @param key          自定义key
     * @return key值不存在的时返回值为0
     */
    public static Long decodeLong(String key) {
        return kv.decodeLong(key, 0);
    }

    /**
     * 获取Boolean类型数据
     *
     * @param key          自定义key
     * @return key值不存在的时返回值为false
     */
    public static Boolean decodeBoolean(String key) {
        return kv.decodeBool(key, false);
    }

    /**
     * 获取Float类型数据
     *
     * @param key          自定义key
     * @return key值不存在的时返回值为0
     */
    public static Float decodeFloat(String key) {
        return kv.decodeFloat(key, 0);
    }

    /**
     * 获取Bytes类型数据
     *
     * @param key          自定义key
     * @return key值不存在的时返回值为null
     */
    public static byte[] decodeBytes(String key) {
        return kv.decodeBytes(key);
    }

    /**
     * 获取String类型数据
     *
     * @param key          自定义key
     * @return key值不存在的时返回值为""
     */
    public static String decodeString(String key) {
        return kv.decodeString(key, "");
    }

    /**
     * 获取存储的String类型的Set
     *
     * @param key          自定义key
     * @return key值不存在的时返回值为空集合
     */
    public static Set<String> decodeStringSet(String key) {
        // Collections.emptySet() cannot be modified, so when the key is absent callers must copy
        // the result before adding to it.
        return kv.decodeStringSet(key, Collections.emptySet());
    }

    /**
     * 获取存储的Parcelable对象
     *
     * @param key          自定义key
     * @param tClass       存储对象的类
     * @return key值不存在的时返回值为null
     */
    public static <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        return kv.decodeParcelable(key, tClass);
    }

    /**
     * 根据key删除存储的键值对
     *
     * @param key 自定义key
     */
    public static void removeKey(String key) {
        kv.removeValueForKey(key);
    }

    /**
     * 清除所有数据
     */
    public static void clearAll() {
        kv.clearAll();
    }
}
