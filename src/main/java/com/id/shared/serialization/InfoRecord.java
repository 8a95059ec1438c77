/*
 * Holds an unchangeable set of six values describing a database file: a database number, a file
 * type, info text, a creator and two dates. It gives them value semantics through equals and
 * hashCode. InfoPage.toInfoRecord builds one from a page's current fields but leaves out the
 * page's major and minor numbers. As a result, records from two pages that differ only in those
 * numbers compare equal.
 */
package com.id.shared.serialization;

import java.util.Date;

public class InfoRecord {
    
    private final int database;
    
    private final String filetype;

    private final String info;
    
    private final String createdBy;

    private final Date date;
    
    private final Date dbLastChangeDate;

    public InfoRecord(int database, String filetype, String info, String createdBy, Date date, Date dbLastChangeDate) {
        super();
        this.database = database;
        this.filetype = filetype;
        this.info = info;
        this.createdBy = createdBy;
        this.date = date;
        this.dbLastChangeDate = dbLastChangeDate;
    }

    public int getDatabase() {
        return database;
    }

    public String getFiletype() {
        return filetype;
    }

    public String getInfo() {
        return info;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getDate() {
        return date;
    }
    
    public Date getDbLastChangeDate() {
        return dbLastChangeDate;
    }

    /**
     * Folds the fields in the same order that equals checks them, starting from 1 and multiplying
     * by 31 before each addition, with a null field adding 0. For example, database 5 with every
     * other field null gives 31, then 966, 29946, 928326, 28778106 and 892121286.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((createdBy == null) ? 0 : createdBy.hashCode());
        result = prime * result + database;
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        result = prime * result + ((dbLastChangeDate == null) ? 0 : dbLastChangeDate.hashCode());
        result = prime * result + ((filetype == null) ? 0 : filetype.hashCode());
        result = prime * result + ((info == null) ? 0 : info.hashCode());
        return result;
    }

    /**
     * Requires exactly the same class, so no subclass instance equals an InfoRecord. Each object
     * field is compared null-safely, with two nulls counting as equal, and database is compared by
     * value.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        InfoRecord other = (InfoRecord) obj;
        if (createdBy == null) {
            if (other.createdBy != null)
                return false;
        } else if (!createdBy.equals(other.createdBy))
            return false;
        if (database != other.database)
            return false;
        if (date == null) {
            if (other.date != null)
                return false;
        } else if (!date.equals(other.date))
            return false;
        if (dbLastChangeDate == null) {
            if (other.dbLastChangeDate != null)
                return false;
        } else if (!dbLastChangeDate.equals(other.dbLastChangeDate))
            return false;
        if (filetype == null) {
            if (other.filetype != null)
                return false;
        } else if (!filetype.equals(other.filetype))
            return false;
        if (info == null) {
            if (other.info != null)
                return false;
        } else if (!info.equals(other.info))
            return false;
        return true;
    }

    public String toString() {
        return "InfoRecord [database=" + database + ", filetype=" + filetype + ", info=" + info + ", createdBy="
                + createdBy + ", date=" + date + ", dbLastChangeDate=" + dbLastChangeDate + "]";
    }

}
