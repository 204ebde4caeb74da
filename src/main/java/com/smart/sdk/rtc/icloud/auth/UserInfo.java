/*
 * Holds a user profile that Gson reads from and writes to JSON; every field is marked @Expose, so
 * all of them take part even when Gson is set to skip unmarked fields. The user id is read from
 * either an "id" or a "userId" key. Setters return the same object so calls chain. isAdmin derives
 * the admin role from the string flag, because no boolean admin field exists.
 */
package com.smart.sdk.rtc.icloud.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Fluent setters return this for chaining, except setAdminFlag. Primitive fields read as 0 or
 * false when their key is missing from the JSON.
 */
public class UserInfo {

    @Expose
    private String email;
    @Expose
    private String phone;
    /**
     * When reading, Gson accepts either "id" or the alternate "userId". When writing, it always
     * uses "id".
     */
    @Expose
    @SerializedName(value = "id", alternate = "userId")
    private int userId;
    @Expose
    private String nickname;
    @Expose
    private String name;
    @Expose
    private int gender;
    @Expose
    private String adminFlag;
    @Expose
    private JSONObject[] extras;
    @Expose
    private String region;
    @Expose
    private String avatar;
    @Expose
    private String address;
    @Expose
    private String openId;
    /**
     * The four status flags verified, locked, active and deleted are independent; nothing here
     * checks combinations such as deleted together with active.
     */
    @Expose
    private boolean verified;
    @Expose
    private boolean locked;
    @Expose
    private boolean active;
    @Expose
    private boolean deleted;
    @Expose
    private long createdAt;
    /** "1" when the user has the intercom (TRTC) service. */
    @Expose
    private String isTrtc;

    /**
     * Returns the raw flag string, which is null when the key was absent. Unlike adminFlag, it has
     * no boolean helper.
     */
    public String getIsTrtc() {
        return isTrtc;
    }

    /**
     * Sets the same field that Gson fills from "id" or "userId", so a value set here is written
     * out under "id".
     */
    public UserInfo setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Reads the same field that setAdminFlag and Gson both fill. For example, a flag of "1" gives
     * true and "01" gives false.
     */
    public boolean isAdmin() {
        // Only the exact string "1" counts as admin; null, "0" or "true" all give false.
        return "1".equals(this.adminFlag);
    }

    /**
     * Stores the array reference as given, so later changes to that array show through getExtras.
     */
    public UserInfo setExtras(JSONObject[] extras) {
        this.extras = extras;
        return this;
    }

    public UserInfo setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public UserInfo setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public UserInfo setActive(boolean active) {
        this.active = active;
        return this;
    }

    /**
     * Returns the stored array itself, or null when none was set or parsed.
     */
    public JSONObject[] getExtras() {
        return extras;
    }

    public UserInfo setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAdminFlag(String adminFlag) {
        this.adminFlag = adminFlag;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public UserInfo setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public UserInfo setDeleted(boolean deleted) {
        this.deleted = deleted;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public UserInfo setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getAdminFlag() {
        return adminFlag;
    }

    public UserInfo setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public UserInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getPhone() {
        return phone;
    }


    public UserInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public UserInfo setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public int getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isActive() {
        return active;
    }

    public String getRegion() {
        return region;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public UserInfo setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public UserInfo setRegion(String region) {
        this.region = region;
        return this;
    }

    public UserInfo setVerified(boolean verified) {
        this.verified = verified;
        return this;
    }
}
