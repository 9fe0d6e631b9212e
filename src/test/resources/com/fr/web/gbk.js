var gbk = 'жпнд';
