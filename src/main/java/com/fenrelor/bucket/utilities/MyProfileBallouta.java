/*
 * Bundles one record's ten values into public, mutable fields that the constructor copies straight
 * from its arguments, with no checks or defaults.
 */
package com.fenrelor.bucket.utilities;

public class MyProfileBallouta {

    /**
     * Any int is accepted here, since nothing limits its range.
     */
    public int type ;
    public int ProfileIcon  ;
    public String UserName;
    public String Actiontext ;
    public String Date;
    public String Title;
    public String Description ;
    /**
     * The three counts are held as strings, so nothing ensures they hold numbers.
     */
    public String NumberOfLikes;
    public String NumberOfComments;
    public String NumberOfadded ;

    public MyProfileBallouta (int _type , int _ProfileIcon , String _UserName , String _ActionText , String _Date , String _Title , String _Description , String _NumberOfLikes , String _NumberOfComments , String _NumberOfadded  )
    {
        type = _type ;
        ProfileIcon = _ProfileIcon;
        UserName = _UserName ;
        Actiontext = _ActionText;
        Date = _Date ;
        Title = _Title ;
        Description = _Description ;
        NumberOfLikes = _NumberOfLikes ;
        NumberOfComments = _NumberOfComments ;
        NumberOfadded = _NumberOfadded ;

    }

}
