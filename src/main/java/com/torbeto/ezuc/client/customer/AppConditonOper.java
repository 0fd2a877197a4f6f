package com.torbeto.ezuc.client.customer;

public enum AppConditonOper {

	AND(0), /* Condition A AND Condition B */
	OR(1); /* Condition A OR Condition B */

    private int id;

    private AppConditonOper( int id )
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Returns null for any id other than 0 or 1.
     */
    public static AppConditonOper getValue( int id )
    {
        switch( id )
        {
            case 0:
                return AND;

            case 1:
                return OR;

        }

        return null;
    }
    
}
