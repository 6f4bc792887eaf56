package com.obtara.easylive.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "NOTICE_MESSAGE" (written by hand in the form greenDAO 3.2.2's generator gives).
 */
public class NoticeMessageDao extends AbstractDao<NoticeMessage, Long> {

    public static final String TABLENAME = "NOTICE_MESSAGE";

    /**
     * Properties of entity NoticeMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Noticeid = new Property(1, long.class, "noticeid", false, "NOTICEID");
        public final static Property Userid = new Property(2, int.class, "userid", false, "USERID");
        public final static Property Typeid = new Property(3, int.class, "typeid", false, "TYPEID");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Clickurl = new Property(7, String.class, "clickurl", false, "CLICKURL");
        public final static Property Extra = new Property(8, String.class, "extra", false, "EXTRA");
        public final static Property Img = new Property(9, String.class, "img", false, "IMG");
        public final static Property Addtime = new Property(10, long.class, "addtime", false, "ADDTIME");
        public final static Property Readstatus = new Property(11, int.class, "readstatus", false, "READSTATUS");
        public final static Property Senderid = new Property(12, String.class, "senderid", false, "SENDERID");
    }


    public NoticeMessageDao(DaoConfig config) {
        super(config);
    }
    
    public NoticeMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICE_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NOTICEID\" INTEGER NOT NULL ," + // 1: noticeid
                "\"USERID\" INTEGER NOT NULL ," + // 2: userid
                "\"TYPEID\" INTEGER NOT NULL ," + // 3: typeid
                "\"TITLE\" TEXT," + // 4: title
                "\"ICON\" TEXT," + // 5: icon
                "\"CONTENT\" TEXT," + // 6: content
                "\"CLICKURL\" TEXT," + // 7: clickurl
                "\"EXTRA\" TEXT," + // 8: extra
                "\"IMG\" TEXT," + // 9: img
                "\"ADDTIME\" INTEGER NOT NULL ," + // 10: addtime
                "\"READSTATUS\" INTEGER NOT NULL ," + // 11: readstatus
                "\"SENDERID\" TEXT);"); // 12: senderid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICE_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoticeMessage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNoticeid());
        stmt.bindLong(3, entity.getUserid());
        stmt.bindLong(4, entity.getTypeid());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String clickurl = entity.getClickurl();
        if (clickurl != null) {
            stmt.bindString(8, clickurl);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(9, extra);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(10, img);
        }
        stmt.bindLong(11, entity.getAddtime());
        stmt.bindLong(12, entity.getReadstatus());
 
        String senderid = entity.getSenderid();
        if (senderid != null) {
            stmt.bindString(13, senderid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoticeMessage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNoticeid());
        stmt.bindLong(3, entity.getUserid());
        stmt.bindLong(4, entity.getTypeid());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String clickurl = entity.getClickurl();
        if (clickurl != null) {
            stmt.bindString(8, clickurl);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(9, extra);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(10, img);
        }
        stmt.bindLong(11, entity.getAddtime());
        stmt.bindLong(12, entity.getReadstatus());
 
        String senderid = entity.getSenderid();
        if (senderid != null) {
            stmt.bindString(13, senderid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NoticeMessage readEntity(Cursor cursor, int offset) {
        NoticeMessage entity = new NoticeMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // noticeid
            cursor.getInt(offset + 2), // userid
            cursor.getInt(offset + 3), // typeid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // clickurl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // extra
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // img
            cursor.getLong(offset + 10), // addtime
            cursor.getInt(offset + 11), // readstatus
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // senderid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NoticeMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoticeid(cursor.getLong(offset + 1));
        entity.setUserid(cursor.getInt(offset + 2));
        entity.setTypeid(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setClickurl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExtra(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setImg(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAddtime(cursor.getLong(offset + 10));
        entity.setReadstatus(cursor.getInt(offset + 11));
        entity.setSenderid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NoticeMessage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NoticeMessage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoticeMessage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
