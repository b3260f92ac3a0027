/*
 * An empty marker interface that declares no methods, so implementing it adds no behavior.
 */
package com.dravilix.calltracerandlocationtracker.common;

public interface LoadingHost {
}
