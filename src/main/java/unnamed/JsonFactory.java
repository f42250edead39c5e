/*
 * Creates reader-based JSON parsers for strings. Every parser gets a child of one shared root
 * symbol table, configured from the factory's parser feature bits, plus a buffer recycler reused
 * per thread. The codec given at construction, which may be null, is passed on to each parser.
 */
package unnamed;

import java.io.Reader;
import java.io.StringReader;
import java.lang.ref.SoftReference;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.util.BufferRecycler;

public class JsonFactory {
    static final int DEFAULT_PARSER_FEATURES = JsonParser.Feature.collectDefaults();
    static final int DEFAULT_GENERATOR_FEATURES = JsonGenerator.Feature.collectDefaults();
    protected static final ThreadLocal<SoftReference<BufferRecycler>> recyclerRef = new ThreadLocal();
    protected ReaderDecorator inputDecorator;
    protected SymbolTable symbolTable;
    protected SeededSymbolTable rootSeedHolder;
    protected int parserFeatures;
    protected int generatorFeatures;
    public JsonCodec codec;

    public JsonFactory(JsonMapper mapper) {
        this.symbolTable = SymbolTable.createRoot();
        long seed = System.currentTimeMillis();
        // The OR with 1 keeps the seed odd.
        int seedi = (((int) seed) + ((int) seed >>> 32)) | 1;
        this.rootSeedHolder = new SeededSymbolTable(seedi);
        this.parserFeatures = DEFAULT_PARSER_FEATURES;
        this.generatorFeatures = DEFAULT_GENERATOR_FEATURES;
        this.codec = mapper;
    }

    public JsonFactory() {
        this(null);
    }

    public JsonCodec getCodec() {
        return codec;
    }

    public final ReaderParser fromString(String content) {
        Reader r = new StringReader(content);
        ParseContext ctxt = new ParseContext(getRecycler(), r, true);
        if (this.inputDecorator != null) {
            // The parse context was built with the undecorated StringReader; only the parser is
            // handed the decorated one.
            r = this.inputDecorator.decorate(ctxt, r);
        }
        int modifiers = this.parserFeatures;
        return new ReaderParser(ctxt, modifiers, r, codec, symbolTable.makeChild((this.parserFeatures & JsonParser.Feature.CANONICALIZE_FIELD_NAMES.getMask()) != 0, (this.parserFeatures & JsonParser.Feature.INTERN_FIELD_NAMES.getMask()) != 0));
    }

    /**
     * Each thread keeps its recycler behind a soft reference, so the collector may free it under
     * memory pressure; a cleared or missing one is replaced and stored again.
     */
    private static BufferRecycler getRecycler() {
        BufferRecycler recycler = null;
        SoftReference<BufferRecycler> recorder = recyclerRef.get();
        if (recorder != null) {
            recycler = recorder.get();
        }
        if (recycler == null) {
            recycler = new BufferRecycler();
            recyclerRef.set(new SoftReference(recycler));
        }
        return recycler;
    }
}
