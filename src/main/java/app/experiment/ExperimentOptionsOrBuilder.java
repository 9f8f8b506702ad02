/*
 * Empty interface extending MessageOrBuilder; declares no accessors of its own.
 */
package app.experiment;

import proto.core.MessageOrBuilder;

public interface ExperimentOptionsOrBuilder
        extends MessageOrBuilder {
}
