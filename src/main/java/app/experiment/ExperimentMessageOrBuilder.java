/*
 * Shared read-side interface for ExperimentMessage and its Builder; declares nothing extra.
 */
package app.experiment;

import proto.core.MessageOrBuilder;

public interface ExperimentMessageOrBuilder extends
        MessageOrBuilder {
}
