package com.baidu.sw.library.basemodule.zeus.protobeans;

import android.util.Base64;

import java.util.List;

/**
 * Request body of the Zeus config service: one sub request per command, with the versions the
 * client holds and extra key/value info. The *Original setters store the Base64 (NO_WRAP) form of
 * their argument, the plain setters store it as given.
 */
public class CCRequest {
    private List<SubRequestsBean> sub_requests;

    public void setSub_requests(List<SubRequestsBean> sub_requests) {
        this.sub_requests = sub_requests;
    }

    public static class SubRequestsBean {
        private int cmd;
        private List<VersionsBean> versions;
        private List<InfoBean> info;

        public void setCmd(int cmd) {
            this.cmd = cmd;
        }

        public void setVersions(List<VersionsBean> versions) {
            this.versions = versions;
        }

        public void setInfo(List<InfoBean> info) {
            this.info = info;
        }

        public static class VersionsBean {
            private String name;
            private int version;

            public void setName(String name) {
                this.name = name;
            }

            public void setNameOriginal(String nameOriginal) {
                this.name = Base64.encodeToString(nameOriginal.getBytes(), Base64.NO_WRAP);
            }

            public void setVersion(int version) {
                this.version = version;
            }
        }

        public static class InfoBean {
            private String key;
            private String value;

            public void setKey(String key) {
                this.key = key;
            }

            public void setKeyOriginal(String keyOriginal) {
                this.key = Base64.encodeToString(keyOriginal.getBytes(), Base64.NO_WRAP);
            }

            public void setValue(String value) {
                this.value = value;
            }

            public void setValueOriginal(String valueOriginal) {
                this.value = Base64.encodeToString(valueOriginal.getBytes(), Base64.NO_WRAP);
            }
        }
    }
}
