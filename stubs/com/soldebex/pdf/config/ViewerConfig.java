// Stands in for the PDF SDK's com.soldebex.pdf.config.ViewerConfig: the viewer's settings, built
// as AppNavigator.goToPdfViewer builds them.
package com.soldebex.pdf.config;

public class ViewerConfig {

    public static class Builder {

        // Where the real viewer keeps documents it downloads; this stand-in downloads nothing.
        public Builder openUrlCachePath(String path) {
            return this;
        }

        public ViewerConfig build() {
            return new ViewerConfig();
        }
    }
}
