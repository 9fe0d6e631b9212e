// Stand-in for the product's TemplateControlFilterProcessor extension kind.
package com.fr.stable.fun;

public interface TemplateControlFilterProcessor extends Level {
}
