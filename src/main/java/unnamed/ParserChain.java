package unnamed;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;

public final class ParserChain {

    protected final ArrayList<BeanProperty> handlers = new ArrayList<BeanProperty>();

    public final void addHandler(BeanProperty prop) {
        handlers.add(prop);
    }

    // Gives every handler its own parser from the source, advanced once, and lets it set its value on the bean.
    public final Object applyHandlers(DeserializationContext ctx, Object bean, JsonParserSource source) throws IOException {
        // Handlers run in the order they were added, and each call to getParser is followed by ˋ
        // before the handler reads.
        for (int len = handlers.size(), i = 0; i < len; i++) {
            BeanProperty handler = handlers.get(i);
            JsonParser parser = source.getParser();
            parser.ˋ();
            handler.deserializeAndSet(parser, ctx, bean);
        }
        // The same bean instance passed in is returned.
        return bean;
    }
}
