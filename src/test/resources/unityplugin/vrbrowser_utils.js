// The example's injected script, given to the plug-ins as their cloud JS file: the
// VRBrowserUtils handlers that they call through "javascript:" URLs. The stand-in web view has no
// DOM, so the element under the gaze is always the page's link, and the media type is the one the
// page declares in pageMediaType.
var VRBrowserUtils = {
    hovered: null,
    mediaType: function () {
        return window.pageMediaType || 'none';
    },
    highLightBelowObject: function (point) {
        if (this.hovered === null) {
            this.hovered = 'A';
            VRBrowserAndroidObject.enterTag(this.hovered);
        }
    },
    cancelHighlightObject: function () {
        if (this.hovered !== null) {
            VRBrowserAndroidObject.exitTag(this.hovered);
            this.hovered = null;
        }
    },
    setATagOpenInSelf: function (point) {
        var xy = point.split(',');
        VRBrowserAndroidObject.tiggerClickEvent(xy[0], xy[1]);
    },
    detectMediaType: function (frameId) {
        if (frameId === undefined) {
            VRBrowserAndroidObject.onSniffedMediaType(this.mediaType());
        } else {
            VRBrowserAndroidObject.onSniffedMediaType(this.mediaType(), frameId);
        }
    },
    sniffWebInfo: function (frameId) {
        var type = this.mediaType().toUpperCase().replace('-', '_');
        VRBrowserAndroidObject.onSniffWebInfo(JSON.stringify({mMediaType: type}), frameId);
    },
    setInteractableTagFilter: function (tags) {
    },
    setShadowColor: function (color) {
    },
    setShadowBlur: function (blur) {
    },
    enableHighlight: function () {
    },
    disableHighlight: function () {
    }
};
