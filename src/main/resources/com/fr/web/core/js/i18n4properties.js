FR.i18n = $.extend(FR.i18n || {}, ${i18n_props});
