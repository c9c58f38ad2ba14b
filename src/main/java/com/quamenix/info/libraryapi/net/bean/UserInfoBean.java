package com.quamenix.info.libraryapi.net.bean;

/**
 * The logged-in user, as the login call returns it and as it is cached.
 */
public class UserInfoBean extends BaseBean {

    private String userId;
    /** The user's id in the school's records; numeric text. */
    private String originId;
    private String name;
    private int userType;
    private String token;
    /** Numeric text. */
    private String schoolId;
    private String schoolName;
    private String headImageUrl;
    private String[] authorityList;
    /** Whether the user has the teaching-supervision (教学督导) role. */
    private boolean hasJXDDRole;

    public String getUserId() {
        return userId;
    }

    public String getOriginId() {
        return originId;
    }

    public String getName() {
        return name;
    }

    public int getUserType() {
        return userType;
    }

    public String getToken() {
        return token;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String[] getAuthorityList() {
        return authorityList;
    }

    public boolean isHasJXDDRole() {
        return hasJXDDRole;
    }
}
