INSERT INTO exercise (id, description, met, locale, frequency_of_use) VALUES (101, 'Caminhada', 3.5, 'pt', 0);
INSERT INTO exercise (id, description, met, locale, frequency_of_use) VALUES (102, 'Corrida', 8, 'pt', 0);
INSERT INTO exercise (id, description, met, locale, frequency_of_use) VALUES (103, 'Ciclismo', 7.5, 'pt', 0);
INSERT INTO exercise (id, description, met, locale, frequency_of_use) VALUES (104, 'Natação', 6, 'pt', 0);
INSERT INTO exercise (id, description, met, locale, frequency_of_use) VALUES (105, 'Musculação', 5, 'pt', 0);
INSERT INTO exercise (id, description, met, locale, frequency_of_use) VALUES (106, 'Ioga', 2.5, 'pt', 0);
