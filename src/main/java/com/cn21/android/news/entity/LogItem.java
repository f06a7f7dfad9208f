/*
 * Holds one log entry and the fixed set of action codes it can carry. Fields start as empty
 * strings, 0 and 0L rather than null. Log_info maps each constant to a short code string, and
 * valueOfCode turns a code back into its constant.
 */
package com.cn21.android.news.entity;

/****
 * 日志实体类
 * 
 * 
 */
public class LogItem {
	/** 数据库 ID **/
	public int id = 0;
	public String actionCode = ""; // 操作 CODE
	public String msg = ""; // 日志内容
	public String webappId = ""; // json插件包
	public Long webappVersionCode = 0L;

	public static enum Log_info {
        /**
         * 打开应用
         */
        OPEN_APP("N_O_A"),
        /**
         * 更新应用
         */
        UPDATE_APP("N_U_A"),
        /**
         * 添加WebApp
         */
        ADD_WEBAPP("N_A_W"),
        /**
         * 更新WebApp
         */
        UPDATE_WEBAPP("N_U_W"),
        /**
         * 删除WebApp
         */
        DEL_WEBAPP("N_D_W"),
        /**
         * 打开WebApp
         */
        OPEN_WEBAPP("N_O_W"),
        /**
         * 发生异常
         */
        LOG_E("N_LOG_E"),

        /**
         * 写行 log
         */
        LOG_I("N_LOG_I"),
        /**
         * 未知
         */
        UNKNOW("UNKNOW");

        private final String code;

		private Log_info(String code) {
			this.code = code;
		}

		public String code() {
			return this.code;
		}

		/**
		 * Scans the constants in declaration order and returns the first whose code equals the
		 * argument; for example, N_O_W gives OPEN_WEBAPP. An unknown or null code gives UNKNOW
		 * rather than throwing.
		 */
		public static Log_info valueOfCode(String code) {
			Log_info[] msgs = Log_info.values();

			for (Log_info msg : msgs) {
				if (msg.code().equals(code)) {
					return msg;
				}
			}
			return Log_info.UNKNOW;
		}
	}
}
