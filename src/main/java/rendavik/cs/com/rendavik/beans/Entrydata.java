/*
 * Bean holding one game role's data as thirteen strings set only in the constructor. It has no
 * setters, so the values stay fixed, and because it is Serializable it can be stored whole and
 * read back.
 */
package rendavik.cs.com.rendavik.beans;

import java.io.Serializable;

/**
 * 游戏角色数据，整体保存在偏好里。
 */
public class Entrydata implements Serializable {
    /**
     * The fixed serialVersionUID keeps saved objects readable after compatible changes to the
     * class; changing it makes data saved earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String serviceId;
    private String server_name;
    private String role_id;
    private String role_name;
    private String role_level;
    private String role_vip;
    private String role_power;
    private String party_name;
    private String create_role_time;
    private String role_first_money;
    private String role_total_money;

    /**
     * Arguments come in the same order as the fields. All are strings, so level, VIP, power and
     * money values keep whatever text the caller passes, and nulls are stored as given.
     */
    public Entrydata(String userId, String userName, String serviceId, String server_name, String role_id,
                     String role_name, String role_level, String role_vip, String role_power, String party_name,
                     String create_role_time, String role_first_money, String role_total_money) {
        this.userId = userId;
        this.userName = userName;
        this.serviceId = serviceId;
        this.server_name = server_name;
        this.role_id = role_id;
        this.role_name = role_name;
        this.role_level = role_level;
        this.role_vip = role_vip;
        this.role_power = role_power;
        this.party_name = party_name;
        this.create_role_time = create_role_time;
        this.role_first_money = role_first_money;
        this.role_total_money = role_total_money;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getRole_vip() {
        return role_vip;
    }

    public String getRole_power() {
        return role_power;
    }

    public String getCreate_role_time() {
        return create_role_time;
    }

    public String getRole_first_money() {
        return role_first_money;
    }

    public String getRole_total_money() {
        return role_total_money;
    }
}
