/*
 * Holds a user's profile and a map of Worker records keyed by type id. setWorkerTypeInfo turns
 * that map into workerList, attaching a type name from a lookup table and remapping some keys.
 * getWorkerList returns that list, so it stays null until setWorkerTypeInfo has run.
 */
package com.lc.electrician.common.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UserInfo {

    public int user_id;
    public int level;
    public String nickname;
    public String consignee;
    public String head_pic;
    public String mobile;
    public String app_token;
    public String level_name;
    public String worker_types;
    public HashMap<String, Worker> workers; //key 和 ele_type_id 对应
    public ArrayList<Worker> workerList;

    public ArrayList<Worker> getWorkerList() {
        return workerList;
    }

    /**
     * Rebuilds workerList from scratch on each call, and keeps a worker only when eleType has a
     * non-empty name for its key. Keys 2, 3, 4, 5, 6 and 7 are rewritten to 50, 99, 52, 53, 100
     * and 54 in ele_type_id, and other keys are copied as they are: key "2" with name "X" gives
     * ele_type_id "50" and typeName "X". The list order follows HashMap iteration, so it is not
     * fixed.
     */
    public void setWorkerTypeInfo(HashMap<String, String> eleType) {
        workerList = new ArrayList<>();
        if (workers != null && !workers.isEmpty()) {
            for (String key : workers.keySet()) {
                Worker worker = workers.get(key);
                String typeName = eleType.get(key);
                if (!TextUtils.isEmpty(typeName)) {
                    String elekey = key;
                    if (TextUtils.equals(key, "2")) {
                        elekey = "50";
                    } else if (TextUtils.equals(key, "5")) {
                        elekey = "53";
                    } else if (TextUtils.equals(key, "7")) {
                        elekey = "54";
                    } else if (TextUtils.equals(key, "3")) {
                        elekey = "99";
                    } else if (TextUtils.equals(key, "4")) {
                        elekey = "52";
                    } else if (TextUtils.equals(key, "6")) {
                        elekey = "100";
                    }
                    worker.ele_type_id = elekey;
                    worker.typeName = typeName;
                    workerList.add(worker);
                }
            }
        }
    }

    public class Worker {

        public int station_id;
        public int user_id;
        public transient String ele_type_id;
        public String thumb;
        public int enabled;
        public int is_admin;
        public int type_id;
        public transient String typeName; //类型名
        public transient boolean choose;
    }
}
