/*
 * Builds the app's local SQLite schema the first time the database file is created. onCreate
 * passes the database to makeupTablesSql, which reuses one StringBuilder for every table: a
 * create*DB method appends one CREATE TABLE IF NOT EXISTS statement, execSQL runs it, and the
 * builder is emptied before the next one. The create*DB methods only append text and never touch
 * the database. All table names come from GlobalConstant.DB_VALUES, which MerchantBrandManager
 * also uses, so both classes address the same tables.
 */
package com.solmevel.garreza.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solmevel.garreza.mobile.constant.GlobalConstant;

/**
 * 数据库辅助类
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Goes between column definitions. SQLite treats "\r\n" as whitespace, so it changes only how
     * the statement text looks when printed, not what it creates.
     */
    private String newline = "\r\n";

    /**
     * Nothing is opened here. SQLiteOpenHelper opens or creates the file on the first
     * getWritableDatabase or getReadableDatabase call, and that call runs onCreate when the file
     * does not yet exist.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Per SQLiteOpenHelper, this runs once, when the file is first created. Tables added to
        // makeupTablesSql later are therefore not created in a database file that already exists.
        makeupTablesSql(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Each statement runs in its own execSQL call because Android's execSQL executes a single SQL
     * statement. None of the definitions refers to another table, so the order of the ten
     * statements does not matter. IF NOT EXISTS makes a repeated run skip tables that are already
     * present instead of failing.
     */
    private void makeupTablesSql(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // 用户数据
        createUserDB(sb);
        // Prints the generated SQL to standard output. Only the first two statements are printed
        // this way.
        System.out.println(sb.toString());
        db.execSQL(sb.toString());
        // 缓存所有图片
        sb.replace(0, sb.length(), "");
        // The builder was emptied just above so this statement does not follow the previous one.
        // Without that, execSQL would receive two statements in one string.
        createPersistencePicDB(sb);
        System.out.println(sb.toString());
        db.execSQL(sb.toString());
        // 缓存到数据库的丢失连接的图片
        sb.replace(0, sb.length(), "");
        createTmpPicDB(sb);
        // Each later block repeats the same pattern: empty the builder, append one definition,
        // execute it.
        db.execSQL(sb.toString());
        // 卡缓存
        sb.replace(0, sb.length(), "");
        createBriefCardDB(sb);
        db.execSQL(sb.toString());
        // “我的卡包”的卡缓存
        sb.replace(0, sb.length(), "");
        createMyBriefCardDB(sb);
        db.execSQL(sb.toString());
        // 缓存随机商户
        sb.replace(0, sb.length(), "");
        createMerchantBrandDB(sb);
        db.execSQL(sb.toString());
        // 商户
        sb.replace(0, sb.length(), "");
        createMerchantDB(sb);
        db.execSQL(sb.toString());
        // 卡明细
        sb.replace(0, sb.length(), "");
        createCardDetailDB(sb);
        db.execSQL(sb.toString());
        // 卡种类
        sb.replace(0, sb.length(), "");
        createCategoryDB(sb);
        db.execSQL(sb.toString());
        // The builder is emptied here, before the comment and the append below, which keeps the
        // same order as the earlier blocks.
        sb.replace(0, sb.length(), "");
        // 活动配置的缓存
        createActivityDB(sb);
        db.execSQL(sb.toString());
    }

    /**
     * Four columns and no primary key, so identical rows can be stored side by side.
     */
    private void createActivityDB(StringBuilder sb) {
        sb.append("CREATE TABLE IF NOT EXISTS " + GlobalConstant.DB_VALUES.TABLE_ACITITY + " (").append(newline)
                .append("activity_id      INTEGER       ,").append(newline)
                .append("type             smallint      ,").append(newline)
                .append("activity_pic_url varchar(255)  ,").append(newline)
                .append("url_or_id        varchar(255)  ").append(newline).append(");");
    }

    /**
     * Has the same columns as the table built by createBriefCardDB, plus card_exchange_id, status
     * and use_count. Under SQLite type affinity, smallint gives INTEGER affinity, varchar(n) gives
     * TEXT affinity with the length not enforced, and date gives NUMERIC affinity.
     */
    private void createMyBriefCardDB(StringBuilder sb) {
        sb.append("CREATE TABLE IF NOT EXISTS " + GlobalConstant.DB_VALUES.TABLE_MY_BREF_CARD + " (")
                .append(newline).append("id               INTEGER   primary key autoincrement,")
                .append(newline).append("card_id          INTEGER       ,").append(newline)
                .append("card_exchange_id INTEGER       ,").append(newline)
                .append("card_name        varchar(64)   ,").append(newline)
                .append("card_type        smallint      ,").append(newline)
                .append("end_date         date          ,").append(newline)
                .append("denomination     INTEGER       ,").append(newline)
                .append("merchant         varchar(64)   ,").append(newline)
                .append("shop_id          INTEGER       ,").append(newline)
                .append("pic_url          varchar(255)  ,").append(newline)
                .append("original_pic_url varchar(255)  ,").append(newline)
                .append("area_type        smallint      ,").append(newline)
                .append("status           smallint      ,").append(newline)
                .append("money_condition  smallint      ,").append(newline)
                .append("total_count      smallint      ,").append(newline)
                .append("use_count        smallint       ").append(newline).append(");");
    }

    /**
     * Only two columns and no key or uniqueness rule, so the same category_id can appear more than
     * once.
     */
    private void createCategoryDB(StringBuilder sb) {
        sb.append("CREATE TABLE IF NOT EXISTS " + GlobalConstant.DB_VALUES.TABLE_CARD_CATEGORY + " (")
                .append(newline).append("category_id      INTEGER       ,").append(newline)
                .append("category_name    varchar(64)   ").append(newline).append(");");
    }

    /**
     * "INTEGER primary key autoincrement" makes id an alias of the rowid. SQLite then assigns
     * increasing ids and does not reuse the ids of deleted rows.
     */
    private void createBriefCardDB(StringBuilder sb) {
        sb.append("CREATE TABLE IF NOT EXISTS " + GlobalConstant.DB_VALUES.TABLE_BREF_CARD + " (")
                .append(newline).append("id               INTEGER   primary key autoincrement,")
                .append(newline).append("card_id          INTEGER       ,").append(newline)
                .append("card_name        varchar(64)   ,").append(newline)
                .append("card_type        smallint      ,").append(newline)
                .append("end_date         date          ,").append(newline)
                .append("denomination     INTEGER       ,").append(newline)
                .append("merchant         varchar(64)   ,").append(newline)
                .append("shop_id          INTEGER       ,").append(newline)
                .append("pic_url          varchar(255)  ,").append(newline)
                .append("original_pic_url varchar(255)  ,").append(newline)
                .append("area_type        smallint      ,").append(newline)
                .append("money_condition  smallint      ,").append(newline)
                .append("total_count      smallint      ").append(newline).append(");");
    }

    /**
     * Has no primary key. area_type is the column that MerchantBrandManager filters on to read or
     * delete one group of rows, so rows with the same merchant_id can exist for different area
     * types.
     */
    private void createMerchantBrandDB(StringBuilder sb) {
        sb.append("CREATE TABLE IF NOT EXISTS " + GlobalConstant.DB_VALUES.TABLE_MERCHANT_BRAND + " (")
                .append(newline).append("merchant_id      INTEGER       ,").append(newline)
                .append("merchant_name    varchar(64)    ,").append(newline)
                .append("brand_pic_url    varchar(256)   ,").append(newline)
                .append("area_type        smallint       ").append(newline).append(");");
    }

    /**
     * The widest definition, with 29 columns. Every column except the id key is nullable and has
     * no default, so columns that an insert leaves out are stored as NULL.
     */
    private void createCardDetailDB(StringBuilder sb) {
        sb.append("CREATE TABLE IF NOT EXISTS " + GlobalConstant.DB_VALUES.TABLE_CARD_DETAIL + " (")
                .append(newline).append("id               INTEGER   primary key autoincrement,")
                .append(newline).append("card_id          INTEGER        ,").append(newline)
                .append("card_name        varchar(64)    ,").append(newline)
                .append("card_type        smallint       ,").append(newline)
                .append("shop_type        smallint       ,").append(newline)
                .append("shop_id          INTEGER        ,").append(newline)
                .append("category_id      smallint       ,").append(newline)
                .append("denomination     smallint       ,").append(newline)
                .append("discount_rate    smallint       ,").append(newline)
                .append("pic_url          varchar(256)   ,").append(newline)
                .append("original_pic_url   varchar(255) ,").append(newline)
                .append("money_condition  smallint       ,").append(newline)
                .append("quantity_condition  smallint    ,").append(newline)
                .append("merchant         varchar(64)    ,").append(newline)
                .append("limited          INTEGER        ,").append(newline)
                .append("time_type        smallint       ,").append(newline)
                .append("start            datetime       ,").append(newline)
                .append("end              datetime       ,").append(newline)
                .append("period           smallint       ,").append(newline)
                .append("stocks           smallint       ,").append(newline)
                .append("sold             smallint       ,").append(newline)
                .append("remainder        INTEGER        ,").append(newline)
                .append("item_ids         INTEGER        ,").append(newline)
                .append("exclude_areas    varchar(256)   ,").append(newline)
                .append("exchange_type    smallint       ,").append(newline)
                .append("exchange_value   varchar(30)    ,").append(newline)
                .append("merchant_id      varchar(30)    ,").append(newline)
                .append("merchant_url     varchar(258)   ,").append(newline)
                .append("share_url        varchar(258)    ").append(newline).append(");");
    }

    /**
     * The merchant table built from the same builder pattern. description is text, so it can hold
     * values longer than the varchar columns suggest, since SQLite enforces no length on either.
     */
    private void createMerchantDB(StringBuilder sb) {
        sb.append("CREATE TABLE IF NOT EXISTS " + GlobalConstant.DB_VALUES.TABLE_MERCHANT + " (")
                .append(newline).append("id                INTEGER   primary key autoincrement,")
                .append(newline).append("merchant_id       INTEGER       ,").append(newline)
                .append("nick              varchar(64)   ,").append(newline)
                .append("shop_type         smallint      ,").append(newline)
                .append("shop_id           INTEGER       ,").append(newline)
                .append("shop_level        smallint      ,").append(newline)
                .append("brand_pic_url     varchar(258)  ,").append(newline)
                .append("category_id       INTEGER       ,").append(newline)
                .append("description       text          ,").append(newline)
                .append("share_url         varchar(258)   ").append(newline).append(");");
    }

    /**
     * The user table. The my_*_ids columns are plain text, and nothing in this schema constrains
     * what they contain.
     */
    private void createUserDB(StringBuilder sb) {
        sb.append("CREATE TABLE IF NOT EXISTS " + GlobalConstant.DB_VALUES.TABLE_USER + " (").append(newline)
                .append("id               INTEGER  primary key autoincrement,").append(newline)
                .append("user_id          INTEGER       ,").append(newline)
                .append("token            varchar(64)   ,").append(newline)
                .append("is_register      smallint      ,").append(newline)
                .append("account_type     smallint      ,").append(newline)
                .append("score            INTEGER       ,").append(newline)
                .append("tb_nick          varchar(64)   ,").append(newline)
                .append("is_taobao_bound  smallint      ,").append(newline)
                .append("my_card_ids      text          ,").append(newline)
                .append("my_fav_ids       text          ,").append(newline)
                .append("my_sub_ids       text          ,").append(newline)
                .append("avatar           varchar(128)  ,").append(newline)
                .append("nick             varchar(64)   ,").append(newline)
                .append("mail             varchar(64)    ").append(newline).append(");");
    }

    /**
     * Pictures are stored as raw bytes in the blob column bm_content, next to a pic_name of up to
     * 128 declared characters. That length is not enforced by SQLite.
     */
    private void createPersistencePicDB(StringBuilder sb) {
        sb.append("CREATE TABLE IF NOT EXISTS " + GlobalConstant.DB_VALUES.TABLE_PERSISTENT_PIC + " (")
                .append(newline).append("id              INTEGER  primary key autoincrement,")
                .append(newline).append("pic_name        varchar(128) ,").append(newline)
                .append("bm_content      blob       ").append(newline).append(");");
    }

    /**
     * Same three columns as the persistent picture table but under a separate table name, so rows
     * in one table do not affect the other.
     */
    private void createTmpPicDB(StringBuilder sb) {
        sb.append("CREATE TABLE IF NOT EXISTS " + GlobalConstant.DB_VALUES.TABLE_TMP_PIC + " (").append(newline)
                .append("id              INTEGER  primary key autoincrement,").append(newline)
                .append("pic_name        varchar(128) ,").append(newline)
                .append("bm_content      blob       ").append(newline).append(");");
    }
}
