/*
 * Holds one media record: an id, a display name, a file path, a duration, a size, a type string in
 * mine_type, a creation time and nine spare string slots. The no-argument constructor gives each
 * new record a random UUID as its id. The full constructor copies every value as given, including
 * the id. The fields are public and also have getters and setters, so callers can use either. In
 * this document, MediaInfoDialog reads the path, duration and mine_type.
 */
package com.dravedex.imageking.dbBase.bean;

import java.util.UUID;

public class DbMediaInfo {
    public String id;
    public String name;
    public String path;
    /**
     * Stored as text, not as a number. MediaInfoDialog shows it under a resolution label and hides
     * that row when it is null or empty.
     */
    public String duration;
    /**
     * Kept as a string. MediaInfoDialog does not read it; it measures the file on disk instead.
     */
    public String size;
    public String mine_type;
    /**
     * A raw long; nothing here sets or checks its unit.
     */
    public long creatTime;
    public String extend_key1;
    public String extend_key2;
    public String extend_key3;
    public String extend_key4;
    public String extend_key5;
    public String extend_key6;
    public String extend_key7;
    public String extend_key8;
    public String extend_key9;
    public DbMediaInfo(){
        // A random UUID string gives each new record its own id without input from the caller.
        // setId can replace it later.
        this.id = UUID.randomUUID().toString();
    }
    /**
     * Copies each argument as is, with no checks, so null strings and any id, including
     * duplicates, are accepted.
     */
    public DbMediaInfo(String id, String name, String path, String duration, String size, String mine_type, long creatTime, String extend_key1, String extend_key2, String extend_key3, String extend_key4, String extend_key5, String extend_key6, String extend_key7, String extend_key8, String extend_key9) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.mine_type = mine_type;
        this.creatTime = creatTime;
        this.extend_key1 = extend_key1;
        this.extend_key2 = extend_key2;
        this.extend_key3 = extend_key3;
        this.extend_key4 = extend_key4;
        this.extend_key5 = extend_key5;
        this.extend_key6 = extend_key6;
        this.extend_key7 = extend_key7;
        this.extend_key8 = extend_key8;
        this.extend_key9 = extend_key9;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getExtend_key1() {
        return extend_key1;
    }

    public String getExtend_key2() {
        return extend_key2;
    }

    public String getExtend_key3() {
        return extend_key3;
    }

    public String getExtend_key4() {
        return extend_key4;
    }

    public String getExtend_key5() {
        return extend_key5;
    }

    public String getExtend_key6() {
        return extend_key6;
    }

    public String getExtend_key7() {
        return extend_key7;
    }

    public String getExtend_key8() {
        return extend_key8;
    }

    public String getExtend_key9() {
        return extend_key9;
    }

    public String getId() {
        return id;
    }

    public String getMine_type() {
        return mine_type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setExtend_key1(String extend_key1) {
        this.extend_key1 = extend_key1;
    }

    public void setExtend_key2(String extend_key2) {
        this.extend_key2 = extend_key2;
    }

    public void setExtend_key3(String extend_key3) {
        this.extend_key3 = extend_key3;
    }

    public void setExtend_key4(String extend_key4) {
        this.extend_key4 = extend_key4;
    }

    public void setExtend_key5(String extend_key5) {
        this.extend_key5 = extend_key5;
    }

    public void setExtend_key6(String extend_key6) {
        this.extend_key6 = extend_key6;
    }

    public void setExtend_key7(String extend_key7) {
        this.extend_key7 = extend_key7;
    }

    public void setExtend_key8(String extend_key8) {
        this.extend_key8 = extend_key8;
    }

    public void setExtend_key9(String extend_key9) {
        this.extend_key9 = extend_key9;
    }

    /**
     * Replaces the id, including one generated by the no-argument constructor.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setMine_type(String mine_type) {
        this.mine_type = mine_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
