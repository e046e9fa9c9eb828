package dev.sellario.craftwallet.config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.network.chat.Component;

public class CraftWalletModConfigClient {
	private final CraftWalletModConfig config;

	public CraftWalletModConfigClient(CraftWalletModConfig config) {
		this.config = config;
	}

	/**
	 * Helper method to get a field's current value by its name.
	 * It searches the entire class hierarchy.
	 *
	 * @param fieldName The name of the field.
	 * @return The value of the field, or null if not found.
	 */
	private Object getFieldValueByName(String fieldName) {
		// Walks up from the runtime class; the first class declaring the name wins, so a subclass
		// field hides a same-named superclass field.
		Class<?> cls = config.getClass();
		while (cls != null && cls != Object.class) {
			try {
				Field field = cls.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(config);
			} catch (NoSuchFieldException | IllegalAccessException ignored) {
				// Continue searching in the superclass
			}
			cls = cls.getSuperclass();
		}
		return null;
	}

	/**
	 * Helper method to get a field's default value by its name using reflection on a default instance.
	 * It searches the entire class hierarchy.
	 *
	 * @param fieldName The name of the field.
	 * @return The default value of the field, or null if not found.
	 */
	private Object getDefaultFieldValueByName(String fieldName) {
		// A fresh instance is built on every call, so the constructor runs once per field; without
		// a usable no-argument constructor every default is null.
		Object defaultInstance;
		try {
			// Create a new instance with the constructor to get default values
			defaultInstance = config.getClass().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// This should not happen if the config class has a public constructor
			defaultInstance = null;
		}

		if (defaultInstance == null) {
			return null;
		}

		Class<?> cls = config.getClass();
		while (cls != null && cls != Object.class) {
			try {
				Field field = cls.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(defaultInstance);
			} catch (NoSuchFieldException | IllegalAccessException ignored) {
				// Continue searching in the superclass of the config's runtime class
			}
			cls = cls.getSuperclass();
		}
		return null;
	}

	/**
	 * Creates a new ConfigBuilder for the Cloth Config screen, dynamically
	 * generating entries from the config object.
	 *
	 * @return A configured ConfigBuilder instance.
	 */
	public ConfigBuilder createClothConfig() {
		ConfigBuilder builder = ConfigBuilder.create();
		// The title will be translated using the key from your lang file
		builder.setTitle(Component.translatable("config.craftwallet.title"));

		// You can add categories to organize your settings
		ConfigCategory general = builder.getOrCreateCategory(Component.literal("General"));

		// Use the provided SourceConfig's fields as the source of truth
		Class<?> cls = config.getClass();
		// Fields from the runtime class up to and including CraftWalletSourceConfig get entries,
		// subclass fields first.
		while (cls != null && cls != Object.class) {
			for (Field field : cls.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);

					// Get both the current and default values as Objects
					Object val = getFieldValueByName(field.getName());
					Object defaultVal = getDefaultFieldValueByName(field.getName());

					ConfigEntryBuilder entryBuilder = builder.entryBuilder();
					Class<?> fieldType = field.getType();

					// Only String fields get a config entry
					if (fieldType == String.class) {
						// Null current or default values show as an empty string.
						String currentStr = val == null ? "" : val.toString();
						String defaultStr = defaultVal == null ? "" : defaultVal.toString();

						// The label key is config.craftwallet.option. plus the field name.
						// Accepting writes the text straight into the live config object; a failed
						// set is ignored and the field keeps its value.
						general.addEntry(entryBuilder.startStrField(Component.translatable("config.craftwallet.option." + field.getName()), currentStr)
											 .setDefaultValue(defaultStr)
									.setSaveConsumer(newValue -> {
										try {
											field.set(config, newValue);
										} catch (IllegalAccessException ignored) {
										}
									})
											 .build());
					}
				}
			}
			if (cls == CraftWalletSourceConfig.class) {
				break;
			}
			cls = cls.getSuperclass();
		}

		builder.setSavingRunnable(() -> {
			// Save the updated config object
            try {
                // The whole config is written to the platform path; an I/O failure surfaces as an
                // unchecked exception from the save action.
                config.save(CraftWalletConfig.getConfigPath());
            } catch (IOException e) {
				throw new RuntimeException(e);
            }
		});

		return builder;
	}

}
