// Stand-in for the product's template engine: fills each ${name} of a text.
package com.fr.base;

import com.fr.general.IOUtils;
import com.fr.script.Calculator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateUtils {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * Fills each ${name} from the calculator; a name it can't resolve stays as it stands.
	 */
	public static String render(String text, Calculator calculator) {
		Matcher matcher = VARIABLE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			Object value = calculator.resolveVariable(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value.toString()));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	public static void dealWithTemplate(Reader reader, Writer writer) throws IOException {
		StringWriter text = new StringWriter();
		reader.transferTo(text);
		writer.write(render(text.toString(), Calculator.createCalculator()));
	}

	/**
	 * Fills the classpath template from the map.
	 */
	public static String renderTemplate(String path, Map map) throws IOException {
		InputStream in = TemplateUtils.class.getResourceAsStream(path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		Calculator calculator = Calculator.createCalculator();
		for (Object key : map.keySet()) {
			calculator.setAttribute(key, map.get(key));
		}
		return render(IOUtils.inputStream2String(in, "UTF-8"), calculator);
	}
}
