/*
 * Groups a type label with a list of Subject items, an int type id and a list pairing Subjects
 * with BuyInfo. The constructor fills only the label and the list, leaving typeId 0 and
 * subjectBuyInfoList null until set.
 */
package cn.lanbedor.ibst.Bean;

import android.util.Pair;

import java.util.List;

public class SubjectList {
    private String type;
    private int typeId;
    private List<Subject> characters;
    private List<Pair<Subject,BuyInfo>> subjectBuyInfoList;
    public SubjectList(String s, List<Subject> subjects) {
        type=s;
        characters=subjects;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Subject> getCharacters() {
        return characters;
    }

    public void setCharacters(List<Subject> characters) {
        this.characters = characters;
    }
    public void setTypeId(int id){
        typeId=id;
    }

    /**
     * Returns the int boxed as an Integer, so callers must cast or unbox it to use it as a number.
     */
    public Object getTypeId() {
        return typeId;
    }

    public List<Pair<Subject, BuyInfo>> getSubjectBuyInfoList() {
        return subjectBuyInfoList;
    }

    public void setSubjectBuyInfoList(List<Pair<Subject, BuyInfo>> subjectBuyInfoList) {
        this.subjectBuyInfoList = subjectBuyInfoList;
    }
}
