/*
 * Stores version and descriptive data for a database file as a serializable page, and can turn it
 * into an InfoRecord. serializeImpl writes three ints, three strings and one or two timestamps,
 * and deserializeImpl reads them back in the same order through one shared OffsetHolder, so the
 * two methods must change together. getPageSize has to agree with what serializeImpl writes. Both
 * date setters pass values through DateUtils.roundToMinutes, and the date field starts from that
 * call given null.
 */
package com.id.shared.serialization.pages;

import com.id.shared.app.util.DateUtils;
import com.id.shared.serialization.InfoRecord;

import java.util.Date;

public class InfoPage extends Page {

    private int major;

    private int minor;
    
    private int database;
    
    private String filetype = "";

    private String info = "";

    /**
     * Defaults to the JVM's user.name system property, or to an empty string when that property is
     * unset.
     */
    private String createdBy = System.getProperty("user.name", "");

    private Date date = DateUtils.roundToMinutes(null);
    
    private Date dbLastChangeDate = null;

    public InfoPage() {
        super();
    }

    /**
     * Fields are written in this fixed order, each at the offset getLastFreeOffset() gives at that
     * moment; deserializeImpl relies on exactly this order.
     */
    protected void serializeImpl() {
        putInteger(getLastFreeOffset(), major);
        putInteger(getLastFreeOffset(), minor);
        putInteger(getLastFreeOffset(), database);
        putString(getLastFreeOffset(), filetype);
        putString(getLastFreeOffset(), info);
        putString(getLastFreeOffset(), createdBy);
        putTimeStamp(getLastFreeOffset(), date);

        if (dbLastChangeDate != null) {
            putTimeStamp(getLastFreeOffset(), dbLastChangeDate);
        }
    }

    /**
     * Init fields from a buffer.
     */
    protected void deserializeImpl() {
        // A single holder is shared by every read, and each getter receives it so that, per
        // OffsetHolder's contract, the offset can be set past the value just read.
        OffsetHolder offHolder = getLastReadOffsetHolder();

        // The read order must match the write order in serializeImpl: major, minor, database,
        // filetype, info, createdBy, date, dbLastChangeDate.
        major = getInteger(offHolder, offHolder.getOffset());

        minor = getInteger(offHolder, offHolder.getOffset());
        
        database = getInteger(offHolder, offHolder.getOffset());
        
        filetype = getString(offHolder, offHolder.getOffset());

        info = getString(offHolder, offHolder.getOffset());

        createdBy = getString(offHolder, offHolder.getOffset());

        date = getTimeStamp(offHolder, offHolder.getOffset());

        dbLastChangeDate = getTimeStamp(offHolder, offHolder.getOffset());
    }

    /**
     * Sums a fixed 16 bytes, each string's character count plus 4, and
     * SerializeUtils.getDateLength for each non-null date; a null string adds only its 4. For
     * example, filetype "db", empty info, createdBy "abc" and both dates null give 16+2+4+0+4+3+4
     * = 33.
     */
    public int getPageSize() {
        return 16 + 
            (filetype == null ? 0 : filetype.length()) + 4 + 
            (info == null ? 0 : info.length()) + 4 +
            (createdBy == null ? 0 : createdBy.length()) + 4 +
            (date == null ? 0 : SerializeUtils.getDateLength(date)) +
            (dbLastChangeDate == null ? 0 : SerializeUtils.getDateLength(dbLastChangeDate));
    }

    /**
     * Reports the TYPE_VERSION constant inherited from Page as this page's type code.
     */
    public byte type() {
        return TYPE_VERSION;
    }

    /* ------ GETTER/SETTER ------*/

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        // The value is stored after DateUtils.roundToMinutes, so getDate may not return exactly
        // what was passed in.
        this.date = DateUtils.roundToMinutes(date);
    }

    /**
     * Parses the text with SerializeUtils.parseTimeStamp, then rounds the result the same way as
     * setDate(Date).
     */
    public void setDate(String dateString) {
        setDate(SerializeUtils.parseTimeStamp(dateString));
    }

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	
	public int getDatabase() {
		return database;
	}

	public void setDatabase(int database) {
		this.database = database;
	}
	
    public Date getDbLastChangeDate() {
        return dbLastChangeDate;
    }

    public void setDbLastChangeDate(Date date) {
        // Rounded like setDate, so the stored last-change date is aligned the same way as date.
        this.dbLastChangeDate = DateUtils.roundToMinutes(date);
    }
    
    /**
     * Unlike InfoRecord, also mixes in major and minor after the six shared fields.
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
        result = prime * result + major;
        result = prime * result + minor;
        return result;
    }

    /**
     * Compares all eight fields, requires an exact class match, and treats a null field as equal
     * only to null.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        InfoPage other = (InfoPage) obj;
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
        if (major != other.major)
            return false;
        if (minor != other.minor)
            return false;
        return true;
    }

    public String toString() {
        return "InfoPage [major=" + major + ", minor=" + minor + ", database=" + database + ", filetype=" + filetype
                + ", info=" + info + ", createdBy=" + createdBy + ", date=" + date + ", dbLastChangeDate="
                + dbLastChangeDate + "]";
    }

    /**
     * Copies every field except major and minor, passing the Date references on as held.
     */
    public InfoRecord toInfoRecord() {
        return new InfoRecord(database, filetype, info, createdBy, date, dbLastChangeDate);
    }
}
