package cn.com.elrotor.mobile.wxhn.news.db.xiangwen;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 每周简报 list row: the same fields as a 舆情监督 row (XW_jzxd), kept in its own table.
 */
@DatabaseTable
public class XW_mzjb extends XW_jzxd {
}
