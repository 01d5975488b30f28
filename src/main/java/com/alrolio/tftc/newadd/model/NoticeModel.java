/*
 * Collects one article's fields. Almost every field has two setters, one plain and one f-prefixed,
 * that write the same field, so whichever name a source uses lands in one place, and a later call
 * of either replaces the earlier value. Only id, title, image and createDate can be read back,
 * through getId, getTitle, getImageUrl and getTime. version, keyword and image each have only the
 * plain setter.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * A notice or news article. The home screens fill it under the server's f-prefixed names, the news
 * list under plain names; each pair of names holds one value.
 */
public class NoticeModel implements Serializable {
    /**
     * Primitive fields default to 0 or false, so a notice that is missing the id, the counts, the
     * type or the top flag reads as 0 or false rather than as absent.
     */
    private int id;
    private int createAdmin;
    private String createAdminName;
    private int modifyAdmin;
    private String modifyAdminName;
    private int articleType;
    private String title;
    private String articleTypeName;
    private String titleShort;
    private String context;
    private int agentId;
    private String version;
    /**
     * Named abstractText because abstract is a Java keyword; setAbstract and setFabstract both
     * write it.
     */
    private String abstractText;
    private String coinIntroShort;
    private int lookCount;
    private String description;
    private String keyword;
    private String image;
    private int type;
    /**
     * setFistop writes the same boolean as setTop, so the last of the two calls decides the flag.
     */
    private boolean top;
    private String createDate;
    private String updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFid(int id) {
        this.id = id;
    }

    public void setCreateAdmin(int createAdmin) {
        this.createAdmin = createAdmin;
    }

    public void setFcreateadmin(int createAdmin) {
        this.createAdmin = createAdmin;
    }

    public void setCreateAdminName(String createAdminName) {
        this.createAdminName = createAdminName;
    }

    /**
     * setFcreateadminS takes the String name and setFcreateadmin takes the int id; the two f-names
     * differ only in the trailing S but write different fields of different types.
     */
    public void setFcreateadminS(String createAdminName) {
        this.createAdminName = createAdminName;
    }

    public void setModifyAdmin(int modifyAdmin) {
        this.modifyAdmin = modifyAdmin;
    }

    public void setFmodifyadmin(int modifyAdmin) {
        this.modifyAdmin = modifyAdmin;
    }

    public void setModifyAdminName(String modifyAdminName) {
        this.modifyAdminName = modifyAdminName;
    }

    public void setFmodifyadminS(String modifyAdminName) {
        this.modifyAdminName = modifyAdminName;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public void setFarticletype(int articleType) {
        this.articleType = articleType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFtitle(String title) {
        this.title = title;
    }

    public void setArticleTypeName(String articleTypeName) {
        this.articleTypeName = articleTypeName;
    }

    public void setFarticletypeS(String articleTypeName) {
        this.articleTypeName = articleTypeName;
    }

    public void setTitleShort(String titleShort) {
        this.titleShort = titleShort;
    }

    /**
     * setFtitleSort writes titleShort, the same field as setTitleShort, even though its spelling
     * differs.
     */
    public void setFtitleSort(String titleShort) {
        this.titleShort = titleShort;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setFcontext(String context) {
        this.context = context;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public void setFagentid(int agentId) {
        this.agentId = agentId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAbstract(String abstractText) {
        this.abstractText = abstractText;
    }

    public void setFabstract(String abstractText) {
        this.abstractText = abstractText;
    }

    public void setCoinIntroShort(String coinIntroShort) {
        this.coinIntroShort = coinIntroShort;
    }

    /**
     * setFcointentIndexShort writes coinIntroShort; its name does not echo the field name, so a
     * search for the field by name alone misses this setter.
     */
    public void setFcointentIndexShort(String coinIntroShort) {
        this.coinIntroShort = coinIntroShort;
    }

    public void setLookCount(int lookCount) {
        this.lookCount = lookCount;
    }

    public void setFlookcount(int lookCount) {
        this.lookCount = lookCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFdescription(String description) {
        this.description = description;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns image as set by setImage, the only setter for it; image has no f-prefixed variant.
     */
    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFtype(int type) {
        this.type = type;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setFistop(boolean top) {
        this.top = top;
    }

    /**
     * getTime reads createDate, not updateTime; updateTime can be written through setUpdateTime or
     * setFupdatetime but has no getter.
     */
    public String getTime() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setFcreatedate(String createDate) {
        this.createDate = createDate;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setFupdatetime(String updateTime) {
        this.updateTime = updateTime;
    }
}
