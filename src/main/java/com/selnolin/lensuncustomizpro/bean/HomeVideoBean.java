/*
 * Holds tutorial videos grouped by name, and each group lists entries with a title and a video
 * string. The expand flag on a group is written and read by the screen. The same objects therefore
 * carry both server data and whether each group is open or closed.
 */
package com.selnolin.lensuncustomizpro.bean;

import java.util.List;

public class HomeVideoBean {

    private String msgcode;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * A named group of tutorial videos. expand is screen state only (whether the group
         * is opened); the server does not send it.
         */
        public static class ListBean {

            private String name;
            private List<VideoListBean> video_list;
            /**
             * Starts false, so every group begins closed until setExpand(true) is called.
             */
            private boolean expand;

            public String getName() {
                return name;
            }

            public List<VideoListBean> getVideo_list() {
                return video_list;
            }

            public boolean isExpand() {
                return expand;
            }

            public void setExpand(boolean expand) {
                this.expand = expand;
            }

            public static class VideoListBean {

                private String title;
                private String video;

                public String getTitle() {
                    return title;
                }

                public String getVideo() {
                    return video;
                }
            }
        }
    }
}
