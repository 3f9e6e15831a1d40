/*
 * Plain holder for one course, with getters and setters. SubjectAdapter reads name and pic_url,
 * and uses pic_recommend for recommended subjects outside MENU_ALL. BoughtAdapter reads pic_url
 * and name as well.
 */
package cn.lanbedor.ibst.Bean;

/**
 * A course (course.json characters[], table lanbedor_class); open is the number of free lessons.
 */
public class Subject {
    private int lid;
    private String name;
    private String introduce;
    private String introduce_pic;
    private String pic_url;
    /**
     * Loaded instead of pic_url for recommended tiles, which take half a row.
     */
    private String pic_recommend;
    private String single_url;
    private String age;
    private int total;
    /**
     * As a count, open 3 covers the first three lessons, indices 0 to 2, the same rule
     * DetailAdapter applies to its open count.
     */
    private int open;
    /**
     * Has an effect in SubjectAdapter only when the menu is not MENU_ALL.
     */
    private boolean recommend;

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getIntroduce_pic() {
        return introduce_pic;
    }

    public void setIntroduce_pic(String introduce_pic) {
        this.introduce_pic = introduce_pic;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getPic_recommend() {
        return pic_recommend;
    }

    public void setPic_recommend(String pic_recommend) {
        this.pic_recommend = pic_recommend;
    }

    public String getSingle_url() {
        return single_url;
    }

    public void setSingle_url(String single_url) {
        this.single_url = single_url;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

}
