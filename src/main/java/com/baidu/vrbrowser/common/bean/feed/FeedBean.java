package com.baidu.vrbrowser.common.bean.feed;

/**
 * Feed type 5: a panorama card. cameraAngle is the initial view direction as "x,y,z" degrees.
 */
public class FeedBean extends ResourceFeed {
    private String title;
    private String thumbnail;
    private String label;
    private String imageUrl;
    private String cameraAngle;

    public FeedBean() {
        eType = FeedType.PANORAMA;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLabel() {
        return label;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCameraAngle() {
        return cameraAngle;
    }

    /**
     * cameraAngle as {x, y, z}; a missing or unreadable value counts as 0.
     */
    public float[] cameraAngle() {
        float[] angle = new float[3];
        if (cameraAngle != null) {
            String[] parts = cameraAngle.split(",");
            for (int i = 0; i < parts.length && i < angle.length; i++) {
                try {
                    angle[i] = Float.parseFloat(parts[i].trim());
                } catch (NumberFormatException e) {
                    angle[i] = 0;
                }
            }
        }
        return angle;
    }
}
