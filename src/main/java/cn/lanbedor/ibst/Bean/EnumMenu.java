/*
 * Menu entries, each with a numeric id, a display label and a sub-type. MENU_MINE, MENU_FREE and
 * MENU_ALL carry sub-type -1; the others carry 1 through 6.
 */
package cn.lanbedor.ibst.Bean;

public enum EnumMenu {
    MENU_MINE(0,"我的",-1),
    MENU_CHINESE(1,"语文",1),
    MENU_MATH(2,"数学",2),
    MENU_ENGLISH(3,"英语",3),
    MENU_BOOK(4,"绘本儿歌",4),
    MENU_OTHER(5,"创艺",5),
    MENU_FREE(6,"免费",-1),
    MENU_ALL(7,"全部课程",-1),
    MENU_VIP(8,"VIP",6),
;
    private int iId=0;
    private int iSubType=0;
    private String  iName="";

    EnumMenu(int id ,String tName,int type)
    {
        iId=id;
        iName=tName;
        iSubType=type;
    }
    public int getId()
    {
       return  iId;
    }
    public int getType()
    {
        return  iSubType;
    }
    public String getValue()
    {
        return iName;
    }
    /**
     * Scans values() in order and returns the entry with that id, or null if none matches;
     * getById(9) gives null.
     */
    public static EnumMenu getById(int id)
    {
        for(EnumMenu aMR : values())
        {
            if(aMR.getId()==id)
            {
                return aMR;
            }
        }
        return null;
    }

}
