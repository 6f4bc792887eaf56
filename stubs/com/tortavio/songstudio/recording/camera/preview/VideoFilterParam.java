// Stand-in for com.tortavio.songstudio.recording.camera.preview.VideoFilterParam, the filter and beautify settings
// passed to the preview scheduler of the maker's A/V engine.
package com.tortavio.songstudio.recording.camera.preview;

public class VideoFilterParam {

    private PreviewFilterType filterType;
    private float beautifyWhitenStrength;
    private float beautifySmoothStrength;
    private float beautifyReddenStrength;
    private float beautifyEnlargeEyeratio;
    private float beautifyShrinkFaceratio;
    private float beautifyShrinkJawratio;
    private String faceDetectConfigFile;

    public VideoFilterParam(PreviewFilterType filterType) {
        this.filterType = filterType;
    }

    public PreviewFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(PreviewFilterType filterType) {
        this.filterType = filterType;
    }

    public float getBeautifyWhitenStrength() {
        return beautifyWhitenStrength;
    }

    public void setBeautifyWhitenStrength(float v) {
        this.beautifyWhitenStrength = v;
    }

    public float getBeautifySmoothStrength() {
        return beautifySmoothStrength;
    }

    public void setBeautifySmoothStrength(float v) {
        this.beautifySmoothStrength = v;
    }

    public float getBeautifyReddenStrength() {
        return beautifyReddenStrength;
    }

    public void setBeautifyReddenStrength(float v) {
        this.beautifyReddenStrength = v;
    }

    public float getBeautifyEnlargeEyeratio() {
        return beautifyEnlargeEyeratio;
    }

    public void setBeautifyEnlargeEyeratio(float v) {
        this.beautifyEnlargeEyeratio = v;
    }

    public float getBeautifyShrinkFaceratio() {
        return beautifyShrinkFaceratio;
    }

    public void setBeautifyShrinkFaceratio(float v) {
        this.beautifyShrinkFaceratio = v;
    }

    public float getBeautifyShrinkJawratio() {
        return beautifyShrinkJawratio;
    }

    public void setBeautifyShrinkJawratio(float v) {
        this.beautifyShrinkJawratio = v;
    }

    public String getFaceDetectConfigFile() {
        return faceDetectConfigFile;
    }

    public void setFaceDetectConfigFile(String faceDetectConfigFile) {
        this.faceDetectConfigFile = faceDetectConfigFile;
    }
}
