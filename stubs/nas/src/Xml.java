package nasstandin;

/** Builds the XML answers: one QDocRoot element (the root the app's parsers look for) with plain child elements. */
final class Xml {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<QDocRoot version=\"1.0\">\n");

    Xml el(String name, Object value) {
        sb.append('<').append(name).append('>').append(esc(String.valueOf(value == null ? "" : value)))
                .append("</").append(name).append(">\n");
        return this;
    }

    Xml open(String name) {
        sb.append('<').append(name).append(">\n");
        return this;
    }

    Xml close(String name) {
        sb.append("</").append(name).append(">\n");
        return this;
    }

    String done() {
        return sb.append("</QDocRoot>\n").toString();
    }

    static String esc(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** A JSON string literal. */
    static String js(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
