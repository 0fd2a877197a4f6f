package com.torbeto.ezuc.client.customer;

public enum AppCondOper {

	LESS_THAN(0), /* Customer Info < Value */
	LESS_EQUALS(1), /* Customer Info <= Value */
	EQUALS(2), /* Customer Info = Value */
	GREATER_EQUALS(3), /* Customer Info >= Value */
	GREATER_THAN(4), /* Customer Info > Value */
	NOT_EQUALS(5); /* Customer Info != Value */

    /**
     * These ids are the stored values, so changing one breaks lookups of existing data.
     */
    private int id;

    private AppCondOper( int id )
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Maps a stored id back to its operator; any id outside 0 to 5 returns null, so callers must
     * check.
     */
    public static AppCondOper getValue( int id )
    {
        switch( id )
        {
            case 0:
                return LESS_THAN;

            case 1:
                return LESS_EQUALS;

            case 2:
                return EQUALS;

            case 3:
                return GREATER_EQUALS;

            case 4:
                return GREATER_THAN;

            case 5:
                return NOT_EQUALS;

        }

        return null;
    }
    
}
