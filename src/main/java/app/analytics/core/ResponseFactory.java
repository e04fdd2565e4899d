/*
 * Ignores the index and returns a new list response whose elements are built by an event builder
 * over a template builder.
 */
package app.analytics.core;

import java.util.List;

public final class ResponseFactory implements ResponseSource<List<CastContextHolder>> {
    public ResponseFactory(EventCache eventCache) {
    }

    @Override
    public final Response<List<CastContextHolder>> create(int i) {
        return new ListResponse<>(new CastContextHolder.EventBuilder(new Template.TemplateBuilder()));
    }
}
