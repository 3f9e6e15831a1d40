/*
 * Pairs a Subject with an int type, both set once in the constructor with no setters; toString
 * shows both.
 */
package cn.lanbedor.ibst.Bean;

public class SubType {
    private  Subject mSubject;
    private int mType;
    public  SubType(Subject s,int type)
    {
        mSubject=s;
        mType=type;
    }
    public Subject getSubject()
    {
        return mSubject;
    }
    public int getmType ()
    {
        return mType;
    }

    @Override
    public String toString() {
        return "SubType{" +
                "mSubject=" + mSubject +
                ", mType=" + mType +
                '}';
    }
}
