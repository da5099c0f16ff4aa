/*
 * Routes typed preference reads and writes to MMKVUtil while the public useMMKV switch is true,
 * and otherwise to the private SharedPreferences file "cs_preference_file". Both paths take the
 * stored type from the runtime class of the value or default, and both keep Serializable objects
 * as Base64 text of their Java serialization. With MMKV off, each save runs on a new thread, so a
 * read made right after a save may still see the old value.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 工具类主要功能就是更加方便的去获取的数据
 */
public class SharedPreferenceUtil {

    /**
     * Checked on every call, so changing it at runtime switches the backing store at once; the
     * code here does not move values already written to the other store.
     */
    public static boolean useMMKV = true;

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param key   键名
     * @param value Object
     */
    public static void savePreference(final Context context, final String key, final Object value) {
        if (useMMKV) {
            MMKVUtil.savePreference(context, key, value);
            return;
        }

        // Each save starts its own thread and commits there, so the caller never waits. A null
        // value is dropped silently, and an unsupported type throws IllegalArgumentException on
        // that thread rather than to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == value) {
                    return;
                }
                SharedPreferences sp = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Integer through String are tested before Serializable because those types are
                // Serializable too. Double and byte[] have no branch of their own on this path, so
                // they are stored as serialized Base64 text.
                if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof String) {
                    editor.putString(key, String.valueOf(value));
                } else if (value instanceof Serializable) {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(baos);
                        oos.writeObject(value);
                        byte[] bytes = baos.toByteArray();
                        String string64 = new String(Base64.encode(bytes));
                        System.out.println("SharedPreferenceUtil  key:" + key + " , string64:" + string64);
                        editor.putString(key, string64);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new IllegalArgumentException("不能存储这种类型");
                }
                editor.commit();
            }
        }).start();
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param key            键名
     * @param defaultObject  Object
     * @return 得到保存数据
     */
    public static Object getPreference(Context context, String key, Object defaultObject) {
        if (useMMKV) {
            return MMKVUtil.getPreference(context, key, defaultObject);
        }

        SharedPreferences sp = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);

        // The default picks the getter, so a key must be read with a default of the type it was
        // saved with, and a null default throws. For a Serializable default, an empty stored
        // string returns the default, while a decode failure returns null.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof String) {
            return sp.getString(key, String.valueOf(defaultObject));
        } else if (defaultObject instanceof Serializable) {
            Object object = null;
            try {
                String string64 = sp.getString(key, "");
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

    public static boolean contains(Context context, String key) {
        if (useMMKV) {
            return MMKVUtil.contains(context, key);
        }

        SharedPreferences sp = context.getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static void storeProtocolState(Context context, boolean protocolState) {
        if (useMMKV) {
            MMKVUtil.storeProtocolState(context, protocolState);
            return;
        }

        String PROTOCOL_STATE = "protocol_check_state";
        savePreference(context, PROTOCOL_STATE, protocolState);
    }

    public static boolean getProtocolState(Context context) {
        if (useMMKV) {
            // Reads the same key with the same false default that MMKVUtil.getProtocolState uses.
            return (boolean) MMKVUtil.getPreference(context, "protocol_check_state", false);
        }

        String PROTOCOL_STATE = "protocol_check_state";
        return (boolean) getPreference(context, PROTOCOL_STATE, false);
    }
}
